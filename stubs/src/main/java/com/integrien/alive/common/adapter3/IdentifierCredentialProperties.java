// Stand-in for the host SDK's reader of a resource's identifiers and credentials.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.vmware.vrops.logging.AdapterLoggerFactory;

public class IdentifierCredentialProperties {

    private final ResourceConfig resource;

    public IdentifierCredentialProperties(AdapterLoggerFactory loggerFactory, ResourceConfig resource) {
        this.resource = resource;
    }

    public String getIdentifier(String key, String defaultValue) {
        return resource.getIdentifiers().getOrDefault(key, defaultValue);
    }

    public String getCredential(String key) {
        return resource.getCredentials().get(key);
    }

    public int getIntCredential(String key, int defaultValue) {
        String value = getCredential(key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
