// Stand-in for the host SDK's adapter configuration: the adapter instance resource and the suite API
// credentials the host gives the adapter.
package com.integrien.alive.common.adapter3.config;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
public class AdapterConfig {

    private final ResourceConfig adapterInstResource;
    private final AdapterCredentials adapterCredentials;

    public AdapterConfig(ResourceConfig adapterInstResource, String userName, String password) {
        this.adapterInstResource = adapterInstResource;
        this.adapterCredentials = new AdapterCredentials(userName, password);
    }

    @Getter
    @AllArgsConstructor
    public static class AdapterCredentials {
        private final String userName;
        private final String password;
    }
}
