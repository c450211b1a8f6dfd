// Stand-in for the host SDK's resource configuration: id, name, identifiers, credentials and the
// property data the host keeps for the resource.
package com.integrien.alive.common.adapter3.config;

import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ResourceConfig {

    private final long resourceId;
    private final String resourceName;
    private final Map<String, String> identifiers = new HashMap<>();
    private final Map<String, String> credentials = new HashMap<>();
    private final Map<MetricKey, MetricData> propertyData = new LinkedHashMap<>();

    @Override
    public String toString() {
        return resourceName + " (" + resourceId + ")";
    }
}
