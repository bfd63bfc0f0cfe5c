/*
 * Sets up the app at process start. onCreate fills the static context, short app name and channel
 * fields from the package name and the manifest meta-data. It then starts the IM client and
 * registers its custom message types and display templates, followed by analytics, push, the ad
 * SDK and the mini-game SDK. The static getters build the image options and the ObjectBox store on
 * first call and return the same object afterwards.
 */
package com.syrevan.xianka;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cmcm.cmgame.GameManager;
import com.syrevan.xianka.common.Prefs;
import com.syrevan.xianka.config.RetrofitClient;
import com.syrevan.xianka.db.entity.MyObjectBox;
import com.syrevan.xianka.message.AnnounceMessage;
import com.syrevan.xianka.message.DTImageMessage;
import com.syrevan.xianka.message.GiftMessage;
import com.syrevan.xianka.message.HelpMessage;
import com.syrevan.xianka.message.NoticeMessage;
import com.syrevan.xianka.message.RedPackCallBackMessage;
import com.syrevan.xianka.message.RedPackMessage;
import com.syrevan.xianka.message.SelfIntroductionMessage;
import com.syrevan.xianka.message.TakingBillMessage;
import com.syrevan.xianka.message.TipsMessage;
import com.syrevan.xianka.message.plugin.CustomExtensionModule;
import com.syrevan.xianka.message.provider.DTImageMessageProvider;
import com.syrevan.xianka.message.provider.GiftMessageProvider;
import com.syrevan.xianka.message.provider.HelpMessageProvider;
import com.syrevan.xianka.message.provider.ImageMessageProvider;
import com.syrevan.xianka.message.provider.NoticeMessageProvider;
import com.syrevan.xianka.message.provider.RedPackMessageProvider;
import com.syrevan.xianka.message.provider.SelfIntroductionMessageProvider;
import com.syrevan.xianka.message.provider.SightMessageProvider;
import com.syrevan.xianka.message.provider.TakingBillProvider;
import com.syrevan.xianka.message.provider.TipsProvider;
import com.syrevan.xianka.util.ads.AdSdkHelper;
import com.syrevan.xianka.util.ads.GlideImageLoader;
import com.talrario.gdtfit.GdtGameAd;
import com.umeng.commonsdk.UMConfigure;

import cn.jpush.android.api.JPushInterface;
import io.objectbox.BoxStore;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;

/**
 * The application: the app-wide statics and the local database.
 */
public class MyApplication extends Application {

    /**
     * Set at the start of onCreate, so it is null before the application is created.
     */
    public static Context appContext;
    /**
     * Same object as appContext; both names refer to the application context.
     */
    public static Context context;
    /** The app's short name, used in the server's page paths and in the session id. */
    public static String appName;
    /** The distribution channel, from the manifest's meta-data. */
    public static String channelId;
    /**
     * The UMENG_CHANNEL meta-data, or empty when absent; it is also the channel passed to
     * analytics.
     */
    public static String channelName;

    /**
     * Kept for the life of the process once built; getBoxStore is its only writer.
     */
    private static BoxStore boxStore;
    private static DisplayImageOptions displayImageOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        context = appContext;
        // Keeps the text after the last dot of the package, so "com.syrevan.xianka" gives
        // "xianka"; with no dot, lastIndexOf is -1 and the whole name is kept.
        appName = getPackageName().substring(getPackageName().lastIndexOf('.') + 1);
        Bundle meta = metaData(this);
        // String.valueOf on a missing key gives the text "null", and a numeric value becomes its
        // digits.
        channelId = String.valueOf(meta.get("CHANNEL_ID"));
        channelName = meta.getString("UMENG_CHANNEL", "");

        RongIM.init(this);
        // Registers the app's own message classes with the IM, then the providers that draw
        // messages in a conversation.
        RongIM.registerMessageType(GiftMessage.class);
        RongIM.registerMessageType(RedPackMessage.class);
        RongIM.registerMessageType(RedPackCallBackMessage.class);
        RongIM.registerMessageType(TakingBillMessage.class);
        RongIM.registerMessageType(TipsMessage.class);
        RongIM.registerMessageType(SelfIntroductionMessage.class);
        RongIM.registerMessageType(NoticeMessage.class);
        RongIM.registerMessageType(HelpMessage.class);
        RongIM.registerMessageType(DTImageMessage.class);
        RongIM.registerMessageType(AnnounceMessage.class);
        RongIM.registerMessageTemplate(new GiftMessageProvider());
        RongIM.registerMessageTemplate(new RedPackMessageProvider());
        RongIM.registerMessageTemplate(new TakingBillProvider());
        RongIM.registerMessageTemplate(new TipsProvider());
        RongIM.registerMessageTemplate(new SelfIntroductionMessageProvider());
        RongIM.registerMessageTemplate(new NoticeMessageProvider());
        RongIM.registerMessageTemplate(new HelpMessageProvider());
        RongIM.registerMessageTemplate(new DTImageMessageProvider());
        RongIM.registerMessageTemplate(new ImageMessageProvider());
        RongIM.registerMessageTemplate(new SightMessageProvider());
        ImManager.init(this);
        RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());

        // Analytics start with the manifest's app key and the channel name read above.
        UMConfigure.init(this, meta.getString("UMENG_APPKEY"), channelName, UMConfigure.DEVICE_TYPE_PHONE, null);
        JPushInterface.init(this);
        AdSdkHelper.init(this);
        // The mini-game SDK: its server's paths are answered by the app's own host; GDT ads come first in games.
        GameManager.init(this, appName, Prefs.getString("host", RetrofitClient.baseUrl), new GlideImageLoader(), new GdtGameAd());
    }

    /** How the IM's image loader shows avatars and gift pictures. */
    public static DisplayImageOptions getDisplayImageOptions() {
        // Built on first call and then reused; loading, an empty URI and a failure all show the
        // default user picture.
        if (displayImageOptions == null) {
            displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.user_default)
                    .showImageForEmptyUri(R.drawable.user_default)
                    .showImageOnFail(R.drawable.user_default)
                    .build();
        }
        return displayImageOptions;
    }

    /**
     * Never returns null: a missing package entry or missing meta-data yields an empty Bundle, so
     * the reads in onCreate fall back to their defaults.
     */
    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Bundle();
    }

    /** The ObjectBox store, built on first use. */
    public static synchronized BoxStore getBoxStore() {
        // synchronized so threads calling it at once still build one store; it uses appContext, so
        // calls must come after onCreate.
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(appContext).build();
        }
        return boxStore;
    }
}
