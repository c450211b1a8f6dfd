package com.vmware.adapter.config;

import com.vmware.adapter.util.CHAdapterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * This class represents the configuration loader
 */
public class CHAdapterConfigLoader {

    /**
     * The instance is created when the class loads, but its properties stay empty until
     * loadConfigProperties runs, so every getter returns its default before then.
     */
    private static CHAdapterConfigLoader ADAPTER_CONFIG = new CHAdapterConfigLoader();
    private Properties properties;

    private CHAdapterConfigLoader() {
        properties = new Properties();

    }

    /**
     * This method is used to load the config properties file.
     */
    public void loadConfigProperties() {
        final String confTmpFile = CHAdapterUtil.getConfFolder() + File.separator + "config.properties";
        try (FileInputStream confFile = new FileInputStream(confTmpFile)) {
            // load adds to the existing entries; a second call overwrites matching keys but keeps
            // keys that are no longer in the file.
            properties.load (confFile);
        } catch (final IOException e) {
            // A missing or unreadable file becomes an unchecked exception, so callers need no
            // throws clause.
            throw new RuntimeException("CONFIG PROPERTIES :: Unable to load configuration file");
        }

    }

    /**
     * This method is used to get the property of String Type .
     * @param key
     * @param defaultValue
     * @return String value
     */
    public String getProperty(final String key, final String defaultValue) {

        // With a null default and a missing key, this returns the text "null", not null.
        return String.valueOf(properties.getOrDefault(key, defaultValue));
    }

    /**
     * This method is used to get the property of some Boolean Type .
     * @param key
     * @param defaultValue
     * @return Boolean value
     */
    public boolean getProperty(final String key, final boolean defaultValue) {
        // Any stored text other than "true" (case-insensitive) gives false, not the default.
        return Boolean.valueOf(String.valueOf(properties.getOrDefault(key, defaultValue)));
    }

    /**
     * This method is used to get the property of some Integer Type .
     * @param key
     * @param defaultValue
     * @return Integer value
     */
    public int getProperty(final String key, final int defaultValue) {
        final String stringValue = String.valueOf(properties.getOrDefault(key, defaultValue));
        try {
            // Text that is not a plain integer, e.g. "12a", falls back to the default.
            return Integer.parseInt(stringValue);
        } catch (final NumberFormatException nfe) {
            return defaultValue;
        }
    }

    /**
     * This method is to get the single in instance of the CHAdapterConfigLoader
     * @return ADAPTER_CONFIG
     */
    public static CHAdapterConfigLoader getInstance() {
        return ADAPTER_CONFIG;
    }

}
