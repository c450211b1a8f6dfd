// Stand-in for the host SDK's discovery parameter.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceConfig;

public class DiscoveryParam {

    private final ResourceConfig adapterInstResource;

    public DiscoveryParam(ResourceConfig adapterInstResource) {
        this.adapterInstResource = adapterInstResource;
    }

    public ResourceConfig getAdapterInstResource() {
        return adapterInstResource;
    }
}
