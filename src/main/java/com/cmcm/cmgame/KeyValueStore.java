/*
 * Builds a fresh snapshot of the device facts in an ordered map on each getValues call; callers
 * walk it through valueSet. The device id is a random UUID generated once and then reused from the
 * SDK's store.
 */
package com.cmcm.cmgame;

import android.content.Context;
import android.os.Build;

import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.DebugUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The host's device information that games may read (BaseGameJs.getDeviceInfo).
 */
public class KeyValueStore {
    /**
     * LinkedHashMap keeps insertion order, so valueSet yields the entries in the order the
     * constructor adds them.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    private KeyValueStore(Context context) {
        values.put("device_id", getDeviceId(context));
        values.put("model", Build.MODEL);
        values.put("os_version", Build.VERSION.RELEASE);
        values.put("package", context.getPackageName());
        values.put("app_id", AppUtils.getAppId());
    }

    public static KeyValueStore getValues(Context context) {
        return new KeyValueStore(context);
    }

    public Set<Map.Entry<String, Object>> valueSet() {
        return values.entrySet();
    }

    /** A random id made on first use and kept in the SDK's store. */
    public static String getDeviceId(Context context) {
        String id = DebugUtils.getString("key_device_id", "");
        // An empty stored value means no id exists yet, so one is made and saved; later calls
        // return that same id.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            DebugUtils.putString("key_device_id", id);
        }
        return id;
    }
}
