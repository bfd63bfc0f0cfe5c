/*
 * Gathers static helpers that screens call directly: package and device queries, an in-app link
 * router, string, stream and time formatting, and mappings from level or zodiac strings to
 * drawables. No instance state is kept, but several methods read shared values from Prefs (user
 * id, phone, token, host, bind, master and auth flags, cached device id) and from MyApplication,
 * so those must be set before such calls. openLink is the main flow. It matches fixed
 * custom-scheme links to screens, conversations or settings pages. Any other link goes to a second
 * stage that opens a user profile, an in-app web page with login credentials appended, or an
 * external viewer.
 */
package com.syrevan.xianka.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syrevan.xianka.MyApplication;
import com.syrevan.xianka.R;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.ui.enter.InviteActivity;
import com.syrevan.xianka.ui.enter.MainActivity;
import com.syrevan.xianka.ui.enter.WebActivity;
import com.syrevan.xianka.ui.enter.login.BindPhoneActivity;
import com.syrevan.xianka.ui.mine.AccountActivity;
import com.syrevan.xianka.ui.mine.ExchangeActivity;
import com.syrevan.xianka.ui.mine.MyGiftActivity;
import com.syrevan.xianka.ui.mine.PostageActivity;
import com.syrevan.xianka.ui.mine.VipActivity;
import com.syrevan.xianka.ui.mine.VirtualMoneyActivity;
import com.syrevan.xianka.ui.mine.WalletActivity;
import com.syrevan.xianka.ui.mine.bill.OrderActivity;
import com.syrevan.xianka.ui.mine.bill.OrderTakingActivity;
import com.syrevan.xianka.ui.mine.god.GodBaseInfoActivity;
import com.syrevan.xianka.ui.mine.god.MySkillActivity;
import com.syrevan.xianka.ui.mine.god.SFZActivity;
import com.syrevan.xianka.ui.mine.setting.BlacklistActivity;
import com.syrevan.xianka.ui.news.AnnounceActivity;
import com.syrevan.xianka.ui.person.EditPersonActivity;
import com.syrevan.xianka.ui.person.PersonActivity;
import com.syrevan.xianka.util.log.LogUtil;
import com.umeng.socialize.utils.ContextUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.MD5;
import io.rong.imlib.model.Conversation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * 获取当前应用版本名称
     *
     * @param context 上下文
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        // Delegates with this app's own package name, so the result is null only if the lookup
        // fails.
        return getVersionName(context, context.getPackageName());
    }

    /**
     * 获得一个应用的版本名称
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 版本名，出错时为null
     */
    public static String getVersionName(Context context, String packageName) {
        // Treats null, "" and the literal text "null" alike and returns null without asking
        // PackageManager.
        if (AppUtils.isEmptyString(packageName)) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Flag 0 asks for no optional PackageInfo parts; only versionName is read.
            return info != null ? info.versionName : null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获得当前应用版本代码
     *
     * @param context 上下文
     * @return 版本代码，出错时为-1
     */
    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());

    }

    /**
     * 获得一个应用的版本代码
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 版本代码，出错时为-1
     */
    public static int getVersionCode(Context context, String packageName) {
        // Uses the same emptiness rule as getVersionName, but signals failure with -1 rather than
        // null.
        if (AppUtils.isEmptyString(packageName)) {
            return -1;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null ? info.versionCode : -1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 获取当前屏幕宽度
     *
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Reads the default display through WindowManager; the width is in pixels, not dp.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * check application was installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();                        // 获取packagemanager
        // Fetches every installed package and searches their names linearly, so cost grows with
        // the number of installed apps.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> pName = new ArrayList<>();                                                        // 用于存储所有已安装程序的包名
        // A null package list leaves pName empty, and the method then returns false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);                                                    // 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }


    /**
     * 获取设备唯一标识符
     */
    public static String getUniqueId(Context context) {
        String udid = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Devices with no phone radio skip the telephony id and go straight to the stored random
        // id in the else branch.
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            // The permission check must come before getDeviceId, which needs READ_PHONE_STATE;
            // without the permission the stored random id is used instead.
            if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                udid = Prefs.getString("UDID");
                if (AppUtils.isEmptyString(udid)) {
                    // A dashless random UUID is hashed with MD5, and the hash is both stored and
                    // returned, so later calls read back the same string from Prefs.
                    udid = UUID.randomUUID().toString().replaceAll("-", "");
                    Prefs.putString("UDID", MD5.encrypt(udid));
                    return MD5.encrypt(udid);
                } else {
                    return udid;
                }
            }
            // Uses the telephony device id when it is not null; otherwise falls back to the same
            // stored-id logic as the other branches.
            if (tm.getDeviceId() != null) {
                return tm.getDeviceId();
            } else {
                udid = Prefs.getString("UDID");
                if (AppUtils.isEmptyString(udid)) {
                    udid = UUID.randomUUID().toString().replaceAll("-", "");
                    Prefs.putString("UDID", MD5.encrypt(udid));
                    return MD5.encrypt(udid);
                } else {
                    return udid;
                }
            }
        } else {
            udid = Prefs.getString("UDID");
            if (AppUtils.isEmptyString(udid)) {
                udid = UUID.randomUUID().toString().replaceAll("-", "");
                Prefs.putString("UDID", MD5.encrypt(udid));
                return MD5.encrypt(udid);
            } else {
                return udid;
            }
        }
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        // getIdentifier returns 0 when the platform has no such dimen, and height then stays 0.
        int resourceId = MyApplication.appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = MyApplication.appContext.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }


    /**
     * 跳转系统页面或者其他应用
     */
    public static void openLink(Context context, String url, String title) {

        // Builds an identity string from user id, login phone, version name, channel and app name
        // joined by '#'. It is AES-encrypted with the login token as key to give the sid query
        // value, which is used only when an app-host page needs credentials.
        LogUtil.log("url: " + url);
        String timestamp = Prefs.getString("userid") + "#" + Prefs.getString("login_phone") + "#Android#" + getVersionName(context) + "#" + MyApplication.channelId + "#" + MyApplication.appName;
        String sid = CryptoUtils.aesEncryptHex(timestamp, Prefs.getString("token"));
        // 需要按链接继续处理的地址，为null时表示已处理完毕
        String link = null;
        // Matching is on the whole URL string, so a fixed link with any extra query text falls
        // through to default and is treated as a page link.
        switch (url) {
            case "youzu://ui_invite":
                context.startActivity(new Intent(context, InviteActivity.class));
                break;
            // MainActivity reads "runto" and "childrunto" to pick a tab and sub-tab; for example
            // ui_focus sends runto 2, childrunto 1.
            case "youzu://ui_tuijian":
                Intent tuijian = new Intent(context, MainActivity.class);
                tuijian.putExtra("runto", 0);
                tuijian.putExtra("childrunto", 0);
                context.startActivity(tuijian);
                break;
            case "youzu://ui_discover":
                Intent discover = new Intent(context, MainActivity.class);
                discover.putExtra("runto", 2);
                discover.putExtra("childrunto", 0);
                context.startActivity(discover);
                break;
            case "youzu://ui_focus":
                Intent focus = new Intent(context, MainActivity.class);
                focus.putExtra("runto", 2);
                focus.putExtra("childrunto", 1);
                context.startActivity(focus);
                break;
            case "youzu://ui_visited":
                Intent visited = new Intent(context, MainActivity.class);
                visited.putExtra("runto", 2);
                visited.putExtra("childrunto", 2);
                context.startActivity(visited);
                break;
            case "youzu://ui_help":
                // The help page is built from the host saved in Prefs, with RetrofitClient.baseUrl
                // as the default; it then passes through the credential and web-page stage below.
                link = Prefs.getString("host", RetrofitClient.baseUrl) + "help/"; //帮助中心
                break;
            case "youzu://ui_mastershow":
                Intent mastershow = new Intent(context, MainActivity.class);
                mastershow.putExtra("runto", 0);
                mastershow.putExtra("childrunto", 1);
                context.startActivity(mastershow);
                break;
            case "youzu://ui_sysnotice":
                // Opens a conversation of SYSTEM type in the IM library, using the fixed target id
                // and title shown.
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.SYSTEM, "tongzhi1", "系统通知");
                break;
            case "youzu://ui_ordernotice":
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.SYSTEM, "dingdan2", "订单通知");
                break;
            case "youzu://ui_neednotice":
                context.startActivity(new Intent(context, AnnounceActivity.class));
                break;
            case "youzu://ui_wallet":
                context.startActivity(new Intent(context, WalletActivity.class));
                break;
            case "youzu://ui_paycoin":
                context.startActivity(new Intent(context, VirtualMoneyActivity.class));
                break;
            case "youzu://ui_paycash":
                context.startActivity(new Intent(context, AccountActivity.class));
                break;
            case "youzu://ui_drawmoney":
                // An account whose "isbind" flag is "0" must bind a phone first; ExchangeActivity
                // opens only otherwise.
                if (Prefs.getString("isbind").equals("0")) {
                    BindPhoneActivity.start(context);
                } else {
                    context.startActivity(new Intent(context, ExchangeActivity.class));
                }
                break;
            case "youzu://ui_paynobility":
                context.startActivity(new Intent(context, VipActivity.class));
                break;
            case "youzu://ui_applymasters":
                // Checks run in order: an unbound phone leads to binding, then a "master" flag of
                // "0" leads to the base-info form, and only otherwise does MySkillActivity open.
                if (Prefs.getString("isbind").equals("0")) {
                    BindPhoneActivity.start(context);
                } else if (Prefs.getString("master").equals("0")) {
                    context.startActivity(new Intent(context, GodBaseInfoActivity.class));
                } else {
                    context.startActivity(new Intent(context, MySkillActivity.class));
                }
                break;
            case "youzu://ui_setrate":
                context.startActivity(new Intent(context, PostageActivity.class));
                break;
            case "youzu://ui_service":
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, "fankui5", "专属客服");
                break;
            case "youzu://ui_takeorder":
                context.startActivity(new Intent(context, OrderTakingActivity.class));
                break;
            case "youzu://ui_bookorder":
                context.startActivity(new Intent(context, OrderActivity.class));
                break;
            case "youzu://ui_gift":
                context.startActivity(new Intent(context, MyGiftActivity.class));
                break;
            case "youzu://ui_edit":
                context.startActivity(new Intent(context, EditPersonActivity.class));
                break;
            case "youzu://ui_userauth":
                // Auth state "0" opens the ID verification screen, while "1" and "2" only show a
                // toast; any other value does nothing.
                switch (Prefs.getString("auth")) {
                    case "0":
                        Intent certification = new Intent(context, SFZActivity.class);
                        context.startActivity(certification);
                        break;
                    case "1":
                        ToastUtil.showToast(context, "已认证");
                        break;
                    case "2":
                        ToastUtil.showToast(context, "认证中，请耐心等待审核");
                        break;
                }
                break;
            case "youzu://ui_userblack":
                context.startActivity(new Intent(context, BlacklistActivity.class));
                break;
            case "youzu://ui_power?mode=notice":
                openNotificationSettings(context);
                break;
            // The four permission modes share one handler, and PermissionHelper.request runs
            // regardless of which mode was asked for.
            case "youzu://ui_power?mode=record":
            case "youzu://ui_power?mode=camera":
            case "youzu://ui_power?mode=window":
            case "youzu://ui_power?mode=auto":
                PermissionHelper phgranted = new PermissionHelper(context);
                phgranted.request();
                break;
            case "youzu://ui_system":
                // Tries the app notification settings screen first; if starting it throws, the app
                // details settings page opens instead.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                    intent.putExtra("android.intent.extra.CHANNEL_ID", context.getApplicationInfo().uid);
                    intent.putExtra("app_package", ContextUtil.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Intent intent1 = new Intent();
                    intent1.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent1.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent1);
                }
                break;
            default:
                link = url;
                break;
        }
        // Null means a switch case already acted, so nothing more happens.
        if (link == null) {
            return;
        }
        if (link.startsWith("youzu://ui_person")) {
            // 用户详情页 PersonActivity
            String userId = link.replace("youzu://ui_person?id=", "");
            if (!AppUtils.isEmptyString(userId)) {
                PersonActivity.start(context, userId);
            }
        } else {
            // H5页面 WebActivity
            if (!link.contains("?token") && isAppHost(link)) {
                int ext = link.indexOf("$title");
                String auth = "?token=" + Prefs.getString("token") + "&sid=" + sid;
                link = ext < 0 ? link + auth : link.substring(0, ext) + auth + link.substring(ext);
            }
            // 扩展属性：$title 指定页面标题，$new 交给外部应用打开
            if (url.contains("$title")) {
                // Everything after "$title=" is taken as the title and URL-decoded as UTF-8. If
                // decoding throws, the raw text is kept.
                String aftertitle = url.substring(url.indexOf("$title="));
                aftertitle = aftertitle.replace("$title=", "");
                try {
                    aftertitle = URLDecoder.decode(aftertitle, "utf-8");
                } catch (Exception e) {
                }
                WebActivity.start(context, link.substring(0, link.indexOf("$")), aftertitle);
            } else if (link.contains("$new")) {
                // A "$new" link is cut at its first "$" and handed to any app that handles
                // ACTION_VIEW instead of WebActivity.
                Uri content_url = Uri.parse(link.substring(0, link.indexOf("$")));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(content_url);
                context.startActivity(intent);
            } else {
                // Plain links open in WebActivity with the caller's title; an empty link opens
                // nothing.
                if (!AppUtils.isEmptyString(link)) {
                    WebActivity.start(context, link, title);
                }
            }
        }
    }

    /**
     * 判断链接是否指向应用自身的服务器
     */
    public static boolean isAppHost(String link) {
        // Hosts are compared without case, and a link with no parsable host never counts as the
        // app's.
        String host = Uri.parse(link).getHost();
        String appHost = Uri.parse(Prefs.getString("host", RetrofitClient.baseUrl)).getHost();
        return host != null && appHost != null && host.equalsIgnoreCase(appHost);
    }

    /**
     * 跳转到系统消息设置页面
     */
    private static void openNotificationSettings(Context mcontext) {
        // API 21 to 25 open the notification settings screen with the package and uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", mcontext.getPackageName());
            intent.putExtra("app_uid", mcontext.getApplicationInfo().uid);
            mcontext.startActivity(intent);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) { //android4.4 单独处理
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.setData(Uri.parse("package:" + mcontext.getPackageName()));
            mcontext.startActivity(localIntent);
        } else {
            // API 26 and above, and levels below 19, open the app details page with
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", mcontext.getPackageName(), null));
            mcontext.startActivity(intent);
        }
    }


    /**
     * 获取UA
     */
    public static String getUserAgent() {
        String UA;
        // Spaces in the model name become underscores so the Model field stays one token.
        String brand = Build.MODEL.replaceAll(" ", "_");
        // A model name with any CJK character is replaced by a fixed placeholder.
        if (AppUtils.containsChinese(brand)) {
            brand = "zwpinpai";
        }
        // The user agent joins version name, channel id and OS release into fixed Platform, Brand,
        // Language and Category fields.
        UA = "Mozilla/5.0 (Platform/Android; Brand/youwozu; Version/" + AppUtils.getVersionName(MyApplication.appContext) + "; " +
                "Language/zh-cn; Channels/" + MyApplication.channelId + "; Category/0; OS/" + Build.VERSION.RELEASE + "; " +
                "Model/" + brand + ")";
        return UA;
    }


    /**
     * Asks AppOpsManager through reflection whether notification posting is allowed for this app's
     * uid and package. The check method and op code are looked up by name at runtime.
     */
    public static boolean isNotificationEnabled(Context context) {
        // AppOpsManager exists only from API 19, so lower levels always report false.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return false;

        AppOpsManager mAppOps = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            }
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
            }
            // Looks up checkOpNoThrow(int, int, String) by name; a missing method drops to the
            // catch blocks and the method returns false.
            Method method = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            // The op code is read from the static field OP_POST_NOTIFICATION, so the argument to
            // get is ignored.
            int value = ((Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class)).intValue();
            int result = ((Integer) method.invoke(mAppOps, value, uid, pkg)).intValue();

            // Only MODE_ALLOWED counts as enabled; ignored, errored or default modes all give
            // false.
            return (result == AppOpsManager.MODE_ALLOWED);
        } catch (NoClassDefFoundError | ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached after any caught reflection failure, which reports notifications as disabled.
        return false;
    }


    /**
     * 获取应用程序名称
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();        // 获取packagemanager
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // labelRes is 0 when the label is not a resource. getString then throws, and the catch
            // returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unit price times count as money text, exact to the price's decimals: 9.9 × 3 is "29.7",
     * and 30.0 × 2 is "60.0".
     */
    public static String multiplyPrice(float price, int count) {
        // Float.toString gives the short decimal form, for example "9.9". Building the BigDecimal
        // from that string avoids the long binary expansion that new BigDecimal(9.9f) would
        // produce.
        return new BigDecimal(Float.toString(price)).multiply(BigDecimal.valueOf(count)).toPlainString();
    }

    public static boolean isEmptyString(@Nullable String string) {
        // The literal text "null" also counts as empty, which covers values that were stored after
        // converting a null to a string.
        return string == null || string.length() == 0 || "null".equals(string);
    }

    /**
     * Returns true for null and for empty strings, arrays, collections, maps and Android sparse
     * arrays. Any other object, including "null" text, is not empty.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        } else if (obj instanceof String && obj.toString().length() == 0) {
            return true;
        } else if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        } else if (obj instanceof Collection && ((Collection<?>) obj).isEmpty()) {
            return true;
        } else if (obj instanceof Map && ((Map<?, ?>) obj).isEmpty()) {
            return true;
        } else if (obj instanceof SparseArray && ((SparseArray<?>) obj).size() == 0) {
            return true;
        } else if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        } else if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && obj instanceof SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }

        return false;
    }

    /**
     * Collects the stream into memory until end of stream. The input stream is not closed here, so
     * the caller still owns it.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copyStream(inputStream, outputStream);
        outputStream.close();
        return outputStream.toByteArray();
    }

    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 4096-byte chunks. Each write uses only the bytes read, so a short final read
        // writes no stale data.
        byte[] buf = new byte[4096];
        while (true) {
            int readedLength = inputStream.read(buf);
            if (readedLength == -1) {
                break;
            }
            outputStream.write(buf, 0, readedLength);
        }
    }

    /**
     * 格式化时间
     */
    public static String formatPostTime(Long start) {
        // Times less than a minute old, and times in the future (negative interval), both return
        // "刚刚".
        long interval = System.currentTimeMillis() - start;
        if (interval < 60 * 1000) {
            return "刚刚";
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            date.setTime(start);
            String date_str = simpleDateFormat.format(date);
            // In text shaped "yyyy-MM-dd HH:mm:ss", characters 11 to 15 are "HH:mm" and characters
            // 5 to 15 are "MM-dd HH:mm".
            String time_str = date_str.substring(11, 16);
            String day_str = date_str.substring(5, 16);
            // Within 24 hours only the clock time is shown; older posts also show month and day.
            if (interval < 24 * 60 * 60 * 1000) {//小于一天
                return time_str;
            } else {
                return day_str;
            }
        } catch (Exception e) {
            // Returns an empty string if formatting throws.
            return "";
        }
    }

    /**
     * 生成uuid
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The time zone for the Calendars in getRelativeTime; DATE_FORMAT and DATE_TIME_FORMAT are
     * shared instances.
     */
    public static final TimeZone CHINA_TIME_ZONE = TimeZone.getTimeZone("GMT+8:00");
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and compares calendar fields one by one, not elapsed
     * milliseconds. Any parse or other failure returns a single space.
     */
    public static String getRelativeTime(String date) {
        try {
            Calendar bt = Calendar.getInstance(CHINA_TIME_ZONE);
            long bTime = DATE_TIME_FORMAT.parse(date).getTime();
            bt.setTimeInMillis(bTime);
            long currentTime = System.currentTimeMillis();
            Calendar nowt = Calendar.getInstance(CHINA_TIME_ZONE);
            nowt.setTimeInMillis(currentTime);
            int byear = bt.get(bt.YEAR);
            int nyear = nowt.get(nowt.YEAR);
            int bmonth = bt.get(bt.MONTH) + 1;
            int bday = bt.get(bt.DAY_OF_MONTH);
            int nmonth = nowt.get(Calendar.MONTH) + 1;
            int nday = nowt.get(Calendar.DAY_OF_MONTH);
            int bhour = bt.get(bt.HOUR_OF_DAY);
            int nhour = nowt.get(nowt.HOUR_OF_DAY);
            int bminte = bt.get(bt.MINUTE);
            int nminte = nowt.get(nowt.MINUTE);
            if (nyear == byear) {
                if (nmonth == bmonth) {
                    if (nday == bday) {
                        if (nhour == bhour) {
                            // Within the same hour, the minute gap falls into buckets. For example
                            // 10:20 against 10:27 gives 7, which lands in the 5 to 9 bucket,
                            // "5分钟前".
                            if (nminte - bminte < 5) {
                                return "刚刚";
                            } else if ((nminte - bminte >= 5) && (nminte - bminte < 10)) {
                                return "5分钟前";
                            } else if ((nminte - bminte >= 10) && (nminte - bminte < 15)) {
                                return "10分钟前";
                            } else if ((nminte - bminte >= 15) && (nminte - bminte < 30)) {
                                return "15分钟前";
                            } else {
                                return "30分钟前";
                            }
                        } else {
                            // Within the same day but a different hour, only hour fields are
                            // subtracted, so 9:50 against 11:05 gives "2小时前".
                            int m = nhour - bhour;
                            return m + "小时前";
                        }
                    } else {
                        // Day gaps of 1 to 3 in the same month give a label; larger gaps give a
                        // single space.
                        if (nday == bday + 1) {
                            return "1天前";
                        } else if (nday == bday + 2) {
                            return "2天前";
                        } else if (nday == bday + 3) {
                            return "3天前";
                        } else {
                            return " ";
                        }
                    }
                } else {
                    // A different month or year gives a single space, not a date.
                    return " ";
                }
            } else {
                return " ";
            }
        } catch (Exception e) {
            return " ";
        }
    }

    /**
     * 判断字符串中是否包含中文
     *
     * @param str 待校验字符串
     * @return 是否包含中文
     * @warn 不能校验是否为中文标点符号
     */
    public static boolean containsChinese(String str) {
        // Matches one character in U+4E00 to U+9FA5, so find succeeds if the string holds any such
        // character.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Folds ids of 5 and above into 0 to 4; for example id 7 gives index 2.
     */
    public static String[] randomColorPair(int id){
        int nid=id;
        if (id>=5){
            nid=id%5;
        }

        List<String> list=new ArrayList<String>();
        // Each entry holds three hex colours joined by '#', and split returns those three strings
        // without the '#' sign.
        list.add("2C89A7#A1E2E8#F4F9FA");
        list.add("5F3B94#D6C7F0#F6F6FE");
        list.add("938044#FFD501#FFF8E4");
        list.add("C0371F#FFB4A8#FFE7E3");
        list.add("529969#A8E7BC#E6FEEE");


        // The list is shuffled before indexing, so the same id can get a different colour set on
        // each call.
        Collections.shuffle(list);
        String ele=list.get(nid);
        return ele.split("#");
    }

    /**
     * 提取字符串中除英文、数字和汉字之外的字符
     */
    public static String extractSymbols(String str) {
        StringBuffer sb = new StringBuffer();
        Pattern p = null;
        // Matches one ASCII letter, digit or CJK character; each character of the input is tested
        // on its own.
        p = Pattern.compile("[0-9a-zA-Z\\u4e00-\\u9fa5]");
        Matcher m = null;
        char[] arr = str.toCharArray();  //拆分字符串为一个个字符
        // Only characters that fail the match are kept, in order; for example "a1,中!" gives ",!".
        for (char c : arr) {
            m = p.matcher(c + "");
            if (!m.matches()) {
                // 保留非英文、数字、汉字的字符
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * 根据等级设置用户等级图标
     */
    public static void setUserLevelIcon(ImageView v, String argumentid) {
        // Only level strings "5" to "11" show an icon; any other value hides the view with GONE,
        // which removes its space from the layout.
        switch (argumentid) {
            case "5":
                v.setImageResource(R.drawable.user_msg_youxia);
                v.setVisibility(View.VISIBLE);
                break;
            case "6":
                v.setImageResource(R.drawable.user_msg_jianshi);
                v.setVisibility(View.VISIBLE);
                break;
            case "7":
                v.setImageResource(R.drawable.user_msg_qishi);
                v.setVisibility(View.VISIBLE);
                break;
            case "8":
                v.setImageResource(R.drawable.user_msg_gongjue);
                v.setVisibility(View.VISIBLE);
                break;
            case "9":
                v.setImageResource(R.drawable.user_msg_qinwang);
                v.setVisibility(View.VISIBLE);
                break;
            case "10":
                v.setImageResource(R.drawable.user_msg_guowang);
                v.setVisibility(View.VISIBLE);
                break;
            case "11":
                v.setImageResource(R.drawable.user_msg_dihuang);
                v.setVisibility(View.VISIBLE);
                break;
            default:
                v.setVisibility(View.GONE);
                break;
        }

    }
    public static void setVipIcon(ImageView v, String argumentid) {
        // The view is made visible first, and the default case sets INVISIBLE, so an unknown level
        // keeps its layout space, unlike setUserLevelIcon.
        v.setVisibility(View.VISIBLE);
        switch (argumentid) {
            case "5":
                v.setImageResource(R.drawable.vip_ic_youxia);
                break;
            case "6":
                v.setImageResource(R.drawable.vip_ic_jianshi);
                break;
            case "7":
                v.setImageResource(R.drawable.vip_ic_qishi);
                break;
            case "8":
                v.setImageResource(R.drawable.vip_ic_gongjue);
                break;
            case "9":
                v.setImageResource(R.drawable.vip_ic_qinwang);
                break;
            case "10":
                v.setImageResource(R.drawable.vip_ic_guowang);
                break;
            case "11":
                v.setImageResource(R.drawable.vip_ic_dihuang);
                break;
            default:
                v.setVisibility(View.INVISIBLE);
                break;
        }

    }

    public static void setLevelBackground(ImageView v, String argumentid) {
        GradientDrawable drawable;
        switch (argumentid) {
            case "5":
                // Each known level gets a two-colour gradient from left to right.
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#C0032F"),Color.parseColor("#501E00")});  //共2个颜色
                break;
            case "6":
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#00B4BD"),Color.parseColor("#00466A")});  //共2个颜色
                break;
            case "7":
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#FF2BAA"),Color.parseColor("#D50233")});  //共2个颜色
                break;
            case "8":
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#00BD89"),Color.parseColor("#004500")});  //共2个颜色
                break;
            case "9":
                drawable   = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#925AFF"),Color.parseColor("#77019C")});  //共2个颜色
                break;
            case "10":
                drawable  = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#FF023D"),Color.parseColor("#AA0900")});  //共2个颜色
                break;
            case "11":
                drawable  = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#41A3FF"),Color.parseColor("#00339D")});  //共2个颜色
                break;
            default:
                // An unknown level gets a fully transparent fill, so the view keeps rounded bounds
                // but shows no colour.
                drawable  = new GradientDrawable();
                drawable.setColor(Color.parseColor("#00FFFFFF"));
                break;
        }
        // Shape and a 10dp corner radius apply to every branch, and DensityUtil converts dp to
        // pixels.
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtil.dpToPx(10.0F));
        v.setBackground(drawable);
    }

    /**
     * Maps each of the twelve Chinese zodiac names to its icon; any other text falls back to the
     * 白羊座 icon.
     */
    public static int getConstellationIcon(String response) {
        switch (response) {
            case "摩羯座":
                return R.drawable.icon_mojie;
            case "水瓶座":
                return R.drawable.icon_shuiping;
            case "双鱼座":
                return R.drawable.icon_shuangyu;
            case "白羊座":
                return R.drawable.icon_baiyang;
            case "金牛座":
                return R.drawable.icon_jinniu;
            case "双子座":
                return R.drawable.icon_shuangzi;
            case "巨蟹座":
                return R.drawable.icon_juxie;
            case "狮子座":
                return R.drawable.icon_shizi;
            case "处女座":
                return R.drawable.icon_chunv;
            case "天秤座":
                return R.drawable.icon_tiancheng;
            case "天蝎座":
                return R.drawable.icon_tianxie;
            case "射手座":
                return R.drawable.icon_sheshou;
            default:
                return R.drawable.icon_baiyang;
        }
    }

    public static String unescapeUnicode( String utfString ) {
        if (utfString == null)
            return null;

        StringBuffer sb = new StringBuffer();
        int length = utfString.length();

        for (int i = 0; i < length; i++) {
            char c = utfString.charAt(i);
            if (c == '\\' && i < length - 5
                    && (utfString.charAt(i + 1) == 'u' || utfString.charAt(i + 1) == 'U')) {
                try {
                    sb.append((char) Integer.parseInt(utfString.substring(i + 2, i + 6), 16));
                    // Skips the five characters after the backslash, and the loop's own i++ moves
                    // past the last hex digit.
                    i += 5;
                    continue;
                } catch (NumberFormatException e) {
                    // 不是合法的转义序列，原样保留反斜杠
                }
            }
            // Reached for ordinary characters, and for a backslash whose sequence failed to parse,
            // which is then copied as it is.
            sb.append(c);
        }

        return sb.toString();
    }
}
