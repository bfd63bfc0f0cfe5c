package com.syrevan.xianka;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syrevan.xianka.db.entity.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * The application: the app-wide statics and the local database.
 */
public class MyApplication extends Application {

    public static Context appContext;
    public static Context context;
    /** The app's short name, used in the server's page paths and in the session id. */
    public static String appName;
    /** The distribution channel, from the manifest's meta-data. */
    public static String channelId;
    public static String channelName;

    private static BoxStore boxStore;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        context = appContext;
        appName = getPackageName().substring(getPackageName().lastIndexOf('.') + 1);
        Bundle meta = metaData(this);
        channelId = String.valueOf(meta.get("CHANNEL_ID"));
        channelName = meta.getString("UMENG_CHANNEL", "");
    }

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
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(appContext).build();
        }
        return boxStore;
    }
}
