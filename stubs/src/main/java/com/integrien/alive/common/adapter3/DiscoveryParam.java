// Stand-in for the host SDK's discovery parameter.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.ResourceConfig;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DiscoveryParam {
    private final ResourceConfig adapterInstResource;
}
