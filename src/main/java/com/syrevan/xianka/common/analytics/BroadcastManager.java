/*
 * Keeps one process-wide helper that registers broadcast receivers by action string, sends
 * broadcasts with a single string extra under the key "String", and unregisters receivers by the
 * same action. getInstance must be called first. It stores the application context, so the
 * singleton holds no activity. The receivers map links each action to the receiver last registered
 * for it, which is what unregister looks up.
 */
package com.syrevan.xianka.common.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

public class BroadcastManager {
    private static BroadcastManager instance = null;
    private Context context = null;
    private Map<String, BroadcastReceiver> receivers;

    /**
     * Private, so instances come only from getInstance.
     */
    private BroadcastManager(Context context) {
        this.context = context.getApplicationContext();
        this.receivers = new HashMap<>();
    }

    /**
     * Uses double-checked creation, so only the first caller's context is ever used and later
     * contexts are ignored.
     */
    public static BroadcastManager getInstance(Context context) {
        if (instance == null)
            synchronized (BroadcastManager.class) {
                if (instance == null)
                    instance = new BroadcastManager(context);
            }

        return instance;
    }

    /**
     * If registration throws, the stack trace is printed and the map is left unchanged. A second
     * receiver for the same action replaces the map entry, so unregister(action) then releases
     * only the newer one.
     */
    public void register(String action, BroadcastReceiver receiver) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            this.context.registerReceiver(receiver, filter);
            this.receivers.put(action, receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendAction(String action) {
        // Sends the broadcast with an empty string as the extra.
        sendBroadcast(action, "");
    }

    public void sendBroadcast(String action, String extra) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("String", extra);
        this.context.sendBroadcast(intent);
    }

    public void unregister(String action) {
        if (this.receivers != null) {
            // The entry is removed before unregistering, so a repeated call for the same action
            // finds null and does nothing.
            BroadcastReceiver receiver = this.receivers.remove(action);
            if (receiver != null)
                this.context.unregisterReceiver(receiver);
        }
    }
}
