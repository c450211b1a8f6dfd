// Stand-in for the host SDK's adapter configuration: the adapter instance resource and the suite API
// credentials the host gives the adapter.
package com.integrien.alive.common.adapter3.config;

public class AdapterConfig {

    private final ResourceConfig adapterInstResource;
    private final AdapterCredentials adapterCredentials;

    public AdapterConfig(ResourceConfig adapterInstResource, String userName, String password) {
        this.adapterInstResource = adapterInstResource;
        this.adapterCredentials = new AdapterCredentials(userName, password);
    }

    public ResourceConfig getAdapterInstResource() {
        return adapterInstResource;
    }

    public AdapterCredentials getAdapterCredentials() {
        return adapterCredentials;
    }

    public static class AdapterCredentials {
        private final String userName;
        private final String password;

        AdapterCredentials(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
