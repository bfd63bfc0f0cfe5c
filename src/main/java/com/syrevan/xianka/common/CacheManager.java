package com.syrevan.xianka.common;

import android.content.Context;

import com.syrevan.xianka.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;

/**
 * The app's object cache: each value is kept by Java serialization in a file of the app's files dir.
 */
public class CacheManager {

    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance(Context context) {
        return instance;
    }

    private static File dir() {
        File dir = new File(MyApplication.appContext.getFilesDir(), "cache");
        dir.mkdirs();
        return dir;
    }

    public void put(String key, Object value) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir(), key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            new File(dir(), key).delete();
        }
    }

    /** The stored value, or null when there is none. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        File file = new File(dir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** As {@link #get(String)}: the value was stored whole, so its type needs no converting. */
    public <T> T get(String key, Type type) {
        return get(key);
    }
}
