// Stand-in for the host SDK's discovery result, made for the adapter instance resource.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceConfig;

public class DiscoveryResult {

    private final ResourceConfig adapterInstResource;

    public DiscoveryResult(ResourceConfig adapterInstResource) {
        this.adapterInstResource = adapterInstResource;
    }

    public ResourceConfig getAdapterInstResource() {
        return adapterInstResource;
    }
}
