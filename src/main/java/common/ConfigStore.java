/*
 * Loads the settings resource into a Properties table on the first getInstance call and answers
 * typed lookups from it, each giving the caller's default when the key is absent. The one instance
 * is built lazily and shared by all callers, and lookups only read the table afterwards.
 */
package common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Key-value settings of the SDK, read once from the classpath resource /ads_settings.properties.
 */
public class ConfigStore {

    private static final String SETTINGS = "/ads_settings.properties";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ConfigStore instance;

    private final Properties props = new Properties();

    private ConfigStore() {
        try (InputStream in = ConfigStore.class.getResourceAsStream(SETTINGS)) {
            // A missing resource leaves the table empty, so every getter falls back to its
            // default.
            if (in != null) {
                props.load(in);
            }
        } catch (IOException e) {
            util.LogUtil.d("ConfigStore", "settings not readable: " + e);
        }
    }

    public static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    public String getString(String key, String def) {
        String value = props.getProperty(key);
        return value == null ? def : value.trim();
    }

    public boolean getBoolean(String key, boolean def) {
        String value = props.getProperty(key);
        // parseBoolean gives true only for "true" in any case, so a present key with any other
        // text gives false, not def.
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    /** The int value of the key; the default when it is missing or not a number. */
    public int getInt(String key, int def) {
        String value = props.getProperty(key);
        if (value == null) {
            return def;
        }
        try {
            // Surrounding spaces are trimmed first, so " 42 " gives 42, while "4.5" throws here
            // and gives def.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
