package com.meizu.comm.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Entries with a lifetime, one file each in the app's cache dir, so they outlast the process.
 */
public final class ConfigCache {
    private static final String TAG = "MeiZuAds_ConfigCache";
    private static final ConfigCache sInstance = new ConfigCache();

    private ConfigCache() {
    }

    public static ConfigCache getInstance() {
        return sInstance;
    }

    private File file(String key) {
        // AdConstants.appContext must be set first. The key becomes a file name, so it must be a
        // plain name without separators.
        File dir = new File(AdConstants.appContext.getCacheDir(), "mz_ads_config");
        dir.mkdirs();
        return new File(dir, key);
    }

    /**
     * Keeps the value for the given number of seconds; a later put of the same key replaces it.
     */
    public synchronized void put(String key, Object value, int seconds) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            // Stores an absolute expiry: put at 1000000 ms for 60 s stores 1060000. seconds *
            // 1000L is computed in long, so long lifetimes don't overflow int.
            out.writeLong(System.currentTimeMillis() + seconds * 1000L);
            // value must be Serializable; otherwise the write fails and is only logged.
            out.writeObject(value);
        } catch (Exception e) {
            AdLogger.warn(TAG, "Fail to save " + key + ": " + e);
        }
    }

    /**
     * The value, or null when there is none or it is older than its lifetime.
     */
    public synchronized Object get(String key) {
        // Both methods lock the one instance, so a get never reads a file that a put in this
        // process is still writing.
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // An expired file stays on disk until a put of the same key overwrites it.
            if (System.currentTimeMillis() > in.readLong()) {
                return null;
            }
            return in.readObject();
        } catch (Exception e) {
            AdLogger.warn(TAG, "Fail to read " + key + ": " + e);
            return null;
        }
    }
}
