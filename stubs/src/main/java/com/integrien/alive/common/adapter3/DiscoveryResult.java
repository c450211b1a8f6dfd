// Stand-in for the host SDK's discovery result, made for the adapter instance resource.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceConfig;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DiscoveryResult {
    private final ResourceConfig adapterInstResource;
}
