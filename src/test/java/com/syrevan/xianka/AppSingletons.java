package com.syrevan.xianka;

import android.app.Application;

import com.syrevan.xianka.common.analytics.BroadcastManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * ImManager and the BroadcastManager it registers its "exit" receiver with are static singletons that keep the
 * JVM's first application; Robolectric drops that application's receivers and started screens after its test.
 */
final class AppSingletons {

    private AppSingletons() {
    }

    /** Makes both again over this test's application, as the app's start does. */
    static void renew(Application app) {
        ReflectionHelpers.setStaticField(BroadcastManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ImManager.class, "instance", null);
        ImManager.init(app);
    }
}
