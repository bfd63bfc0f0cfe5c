/*
 * Drives the account flows of the sign-in screen: password login, third-party login, requesting a
 * verification code, code-based registration, password reset and phone binding. Each public method
 * builds a parameter map, often with a Base64 token of the account and the current time. It sends
 * the map through RetrofitClient on an io thread and handles the result on the main thread inside
 * an anonymous SimpleResultObserver. The three login paths all end in saveLoginInfo, which writes
 * the server response to shared preferences and then calls connectRongIM. Only when that IM
 * connection succeeds are islogin and exit set and the view told through onIdle. The view may be
 * detached, so each callback checks it for null before use.
 */
package com.syrevan.xianka.ui.enter.presenter;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.syrevan.xianka.DatabaseManager;
import com.syrevan.xianka.bean.response.LoginResponse;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.common.base.BasePresenter;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.config.SimpleResultObserver;
import com.syrevan.xianka.ui.enter.view.BindPhoneView;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.CryptoUtils;
import com.syrevan.xianka.util.DateUtil;
import com.syrevan.xianka.util.log.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPresenter extends BasePresenter<BindPhoneView> {

    /**
     * Logs in with account and password. The header sign is Base64 of the account, a dollar sign
     * and DateUtil.formatNow(), so account "alice" gives Base64 of "alice$" followed by the
     * current time text. The password goes out Base64-encoded as upwd. pwd must be non-null, since
     * getBytes is called on it before any request is made.
     */
    public void login(String account, String pwd) {
        String sign = CryptoUtils.base64Encode((account + "$" + DateUtil.formatNow()).getBytes());
        Map<String, String> map = new HashMap<>();
        map.put("user", account);
        map.put("upwd", CryptoUtils.base64Encode(pwd.getBytes()));
        RetrofitClient.getService().login(sign, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    // Registers the subscription with the presenter as soon as it starts, before
                    // any result arrives; the success and error paths hand the same Disposable to
                    // addDisposable again.
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        LoginResponse response = (LoginResponse) o;
                        handleLoginResponse(d, response);
                    }

                    // Server or network failures only show a message on the view; nothing is
                    // written to preferences.
                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) {
                            view.showMessage(msg);
                        }
                    }

                    // Passing an empty openid makes saveLoginInfo take its phone branch,
                    // remembering the account and the Base64 password.
                    protected void handleLoginResponse(Disposable d, LoginResponse response) {
                        addDisposable(d);
                        saveLoginInfo(response, account, pwd, "");
                    }
                });
    }

    /**
     * Logs in with a third-party identity. The sign is built from openid instead of an account.
     * City and lnglat come from preferences, falling back to an empty string and "0,0" when no
     * location was saved. gender and nickname are left out of the map when null rather than sent
     * empty.
     */
    public void loginThirdParty(String udid, String openid, String openidtype, String gender, String nickname) {
        String sign = CryptoUtils.base64Encode((openid + "$" + DateUtil.formatNow()).getBytes());
        String city = Prefs.getString("city", "");
        String lnglat = Prefs.getString("location", "0,0");
        Map<String, String> map = new HashMap<>();
        map.put("udid", udid);
        map.put("openid", openid);
        map.put("openidtype", openidtype);
        if (gender != null) {
            map.put("gender", gender);
        }
        map.put("location", city);
        map.put("lnglat", lnglat);
        // The server gets the nickname after AppUtils.extractSymbols, while handleLoginResponse
        // below stores the unprocessed nickname locally.
        if (nickname != null) {
            map.put("nickname", AppUtils.extractSymbols(nickname));
        }

        RetrofitClient.getService().openIdLogin(sign, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        LoginResponse response = (LoginResponse) o;
                        handleLoginResponse(d, response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) {
                            view.showMessage(msg);
                        }
                    }

                    protected void handleLoginResponse(Disposable d, LoginResponse response) {
                        addDisposable(d);
                        // Blanks the remembered phone and password and records the login type,
                        // committing before saveLoginInfo opens its own editor. Passing openid
                        // makes saveLoginInfo write login_openid; an empty openid would instead
                        // take its phone branch and store these blank values.
                        SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
                        if (nickname != null) {
                            editor.putString("nickname", nickname);
                        }
                        editor.putString("login_phone", "");
                        editor.putString("login_password", "");
                        editor.putString("login_opentype", openidtype);
                        editor.commit();
                        saveLoginInfo(response, "", "", openid);
                    }
                });
    }

    /**
     * Asks the server to send a verification code for user. The same time value feeds both the md5
     * sig and the Base64 pass, so the two are built from one moment. random is passed unchanged as
     * the first argument of getUserInfoByPath.
     */
    public void checkAccount(String random, String user, String udid) {
        String time = DateUtil.formatNow();
        // Request signature: md5 of account, salt and timestamp
        String sign = CryptoUtils.md5Hex(user + "<CODE_SIG_SALT>" + time);
        String pass = CryptoUtils.base64Encode((user + "$" + time).getBytes());
        Map<String, String> map = new HashMap<>();
        map.put("user", user);
        map.put("udid", udid);
        map.put("sig", sign);
        RetrofitClient.getService().getUserInfoByPath(random, pass, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        String response = (String) o;
                        handleCheckResult(d, response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) {
                            view.showMessage(msg);
                        }
                    }

                    // onSubscribe is not overridden here, so the Disposable is registered only
                    // when a result arrives. The string body is not inspected; any successful
                    // reply tells the view the code was sent.
                    protected void handleCheckResult(Disposable d, String response) {
                        addDisposable(d);
                        if (view != null) {
                            view.onCodeSent();
                        }
                    }
                });
    }

    /**
     * Registers or signs in with a verification code through the register endpoint. Location is
     * sent from preferences, as in loginThirdParty, and the request is signed with md5, as in
     * checkAccount. pwd must be non-null because its getBytes runs before the try block.
     */
    public void loginWithCode(String udid, String account, String pwd, String code) {
        String time = DateUtil.formatNow();
        String sign = CryptoUtils.md5Hex(account + "<REGISTER_SIG_SALT>" + time);
        String pass = CryptoUtils.base64Encode((account + "$" + time).getBytes());

        Map<String, String> map = new HashMap<>();
        map.put("udid", udid);
        map.put("location", Prefs.getString("city", ""));
        map.put("lnglat", Prefs.getString("location", "0,0"));
        map.put("user", account);
        map.put("upwd", CryptoUtils.base64Encode(pwd.getBytes()));
        map.put("code", code);
        map.put("sig", sign);

        // Only exceptions thrown synchronously while building the call and subscribing reach this
        // catch; failures of the request itself arrive through onError on the main thread.
        try {
            RetrofitClient.getService().register(pass, map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleResultObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            addDisposable(d);
                        }

                        @Override
                        protected void onSuccess(Disposable d, Object o) {
                            LoginResponse response = (LoginResponse) o;
                            handleLoginResponse(d, response);
                        }

                        @Override
                        protected void onError(Disposable d, String msg) {
                            addDisposable(d);
                            if (view != null) {
                                view.showMessage(msg);
                            }
                        }

                        protected void handleLoginResponse(Disposable d, LoginResponse response) {
                            addDisposable(d);
                            saveLoginInfo(response, account, pwd, "");
                        }
                    });
        } catch (Exception exception) {
            if (view != null) {
                view.showMessage(exception.getMessage());
            }
        }
    }

    /**
     * Persists a login result through one editor and commits it before connecting to IM, so the
     * stored token and ids are written by the time the connection callback runs. A null response
     * writes nothing and shows a fixed error text. user and pwd are used only when openid is
     * empty.
     */
    private void saveLoginInfo(LoginResponse response, String user, String pwd, String openid) {
        if (response != null) {
            SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
            // userid is the IM id with each "youzu" removed, so "youzu123" becomes "123", while
            // im_id keeps the full value. UserInfoPresenter rebuilds the IM id by prefixing
            // "youzu" again. getImuserid must be non-null here.
            editor.putString("userid", response.getImuserid().replace("youzu", ""));
            editor.putString("isfull", response.getIsfull());
            editor.putString("isbind", response.getIsbind());
            editor.putString("httpid", response.getUsers());
            editor.putString("token", response.getToken());
            editor.putString("im_id", response.getImuserid());
            editor.putString("im_token", response.getImtoken());
            LoginResponse.SystemBean system = response.getSystem();
            if (system != null) {
                editor.putInt("moneyrate", system.getMoneyrate());
                List<LoginResponse.SystemBean.ChattipsBean> chattips = system.getChattips();
                // Gson writes a null list as the text "null", so chattips always receives a
                // string.
                editor.putString("chattips", new Gson().toJson(chattips));
                LoginResponse.SystemBean.PiccheckBean piccheck = system.getPiccheck();
                if (piccheck != null) {
                    // Only status "0" sets ischeck true and stores the credentials and ids. Any
                    // other status, or a missing piccheck, sets ischeck false and leaves earlier
                    // secretid and business ids in place. getStatus must be non-null.
                    if (piccheck.getStatus().equals("0")) {
                        editor.putBoolean("ischeck", true);
                        editor.putString("secretid", piccheck.getSecretid());
                        editor.putString("secretkey", piccheck.getSecretkey());
                        editor.putString("businessid_image", piccheck.getImageid());
                        editor.putString("businessid_text", piccheck.getTextid());
                    } else {
                        editor.putBoolean("ischeck", false);
                    }
                } else {
                    editor.putBoolean("ischeck", false);
                }
                String keywords = system.getKeywords();
                if (keywords != null) {
                    // Keywords arrive encrypted with the session token, separated by '#'
                    String decryptedKeywords = CryptoUtils.aesDecryptHex(keywords, response.getToken());
                    if (!AppUtils.isEmptyString(decryptedKeywords)) {
                        // Trimming first keeps outer whitespace off the first and last word.
                        // "a#b#c" yields a, b and c; split drops trailing empty parts but keeps
                        // empty parts in the middle.
                        String[] filterStrings = decryptedKeywords.trim().split("#");
                        List<String> filters = Arrays.asList(filterStrings);
                        DatabaseManager.getInstance().saveFilters(filters);
                    }
                }
            }
            LoginResponse.IconBean icon = response.getIcon();
            // When icon is null, icon_update is set false and the earlier icon_1 to icon_5 values
            // stay stored.
            if (icon != null) {
                editor.putBoolean("icon_update", true);
                editor.putString("icon_1", icon.getOne());
                editor.putString("icon_2", icon.getTwo());
                editor.putString("icon_3", icon.getThree());
                editor.putString("icon_4", icon.getFour());
                editor.putString("icon_5", icon.getFive());
            } else {
                editor.putBoolean("icon_update", false);
            }

            // Account logins remember the phone and the Base64 password; third-party logins
            // remember login_openid instead.
            if (AppUtils.isEmptyString(openid)) {
                editor.putString("login_phone", user);
                editor.putString("login_password", CryptoUtils.base64Encode(pwd.getBytes()));
            } else {
                editor.putString("login_openid", openid);
            }
            editor.commit();
            connectRongIM(response.getImtoken());
        } else {
            if (view != null) {
                view.showMessage("登录错误，请检查后再试试");
            }
        }
    }

    /**
     * Connects to RongIM with the IM token from the login response. The login is marked complete
     * only in saveConnectedUser; token rejection and other errors just show a message and leave
     * islogin unchanged.
     */
    private void connectRongIM(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                LogUtil.log("connect onTokenIncorrect");
                if (view != null) {
                    view.showMessage("onTokenIncorrect");
                }
            }

            @Override
            public void onSuccess(String o) {
                saveConnectedUser((String) o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (view != null) {
                    view.showMessage(errorCode.getMessage());
                }
            }

            // Overwrites im_id with the id returned by the connection and stores the token that
            // was used. It then clears exit, sets islogin and tells the view through onIdle.
            public void saveConnectedUser(String userid) {
                SharedPreferences.Editor editor = Prefs.getSharedPreferences().edit();
                editor.putString("im_token", token);
                editor.putString("im_id", userid);
                editor.putBoolean("exit", false);
                editor.putBoolean("islogin", true);
                editor.commit();
                if (view != null) {
                    view.onIdle();
                }
            }
        });
    }

    /**
     * Resets the password with a verification code via findUserInfo, signed like checkAccount. On
     * success, separate Prefs writes make the new phone and Base64 password the remembered login.
     * The view then gets onBindSuccess, the same callback bindPhone uses.
     */
    public void resetPassword(String udid, String user, String pwd, String code) {
        String time = DateUtil.formatNow();
        String sign = CryptoUtils.md5Hex(user + "<RESET_SIG_SALT>" + time);
        String pass = CryptoUtils.base64Encode((user + "$" + time).getBytes());

        Map<String, String> map = new HashMap<>();
        map.put("user", user);
        map.put("udid", udid);
        map.put("upwd", CryptoUtils.base64Encode(pwd.getBytes()));
        map.put("code", code);
        map.put("sig", sign);

        RetrofitClient.getService().findUserInfo(pass, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        String response = (String) o;
                        handleResetResult(d, response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) {
                            view.showMessage(msg);
                        }
                    }

                    protected void handleResetResult(Disposable d, String response) {
                        addDisposable(d);
                        Prefs.putString("login_phone", user);
                        Prefs.putString("login_password", CryptoUtils.base64Encode(pwd.getBytes()));
                        if (view != null) {
                            view.onBindSuccess();
                        }
                    }
                });
    }

    /**
     * Binds a mobile number to the device; unlike the other requests here it sends no sign or sig.
     */
    public void bindPhone(String udid, String mobile, String code) {
        Map<String, String> map = new HashMap<>();
        map.put("udid", udid);
        map.put("mobile", mobile);
        map.put("code", code);
        RetrofitClient.getService().bindAccount(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleResultObserver() {
                    @Override
                    protected void onSuccess(Disposable d, Object o) {
                        String response = (String) o;
                        handleBindResult(d, response);
                    }

                    @Override
                    protected void onError(Disposable d, String msg) {
                        addDisposable(d);
                        if (view != null) {
                            view.showMessage(msg);
                        }
                    }

                    protected void handleBindResult(Disposable d, String response) {
                        addDisposable(d);
                        // Sets isbind to "1" locally under the same key saveLoginInfo fills from
                        // the server, so the next login overwrites it with the server value.
                        Prefs.putString("openid_phone", mobile);
                        Prefs.putString("isbind", "1");
                        if (view != null) {
                            view.onBindSuccess();
                        }
                    }
                });
    }
}
