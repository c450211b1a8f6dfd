// Stand-in for the host SDK's resource configuration: id, name, identifiers, credentials and the
// property data the host keeps for the resource.
package com.integrien.alive.common.adapter3.config;

import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceConfig {

    private final long resourceId;
    private final String resourceName;
    private final Map<String, String> identifiers = new HashMap<>();
    private final Map<String, String> credentials = new HashMap<>();
    private final Map<MetricKey, MetricData> propertyData = new LinkedHashMap<>();

    public ResourceConfig(long resourceId, String resourceName) {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
    }

    public long getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public Map<String, String> getIdentifiers() {
        return identifiers;
    }

    public Map<String, String> getCredentials() {
        return credentials;
    }

    public Map<MetricKey, MetricData> getPropertyData() {
        return propertyData;
    }

    @Override
    public String toString() {
        return resourceName + " (" + resourceId + ")";
    }
}
