// Stand-in for the host's suite API client. It answers every call from a fixture inventory, a JSON file
// named by the system property "suiteapi.fixture" (default stubs/data/inventory.json), read when the
// client is made.
package com.vmware.ops.api.client;

import com.vmware.ops.api.client.controllers.ApiVersionsClient;
import com.vmware.ops.api.client.controllers.CostDriverClient;
import com.vmware.ops.api.client.controllers.ResourcesClient;
import com.vmware.ops.api.model.auth.UsernamePassword;

public class Client {

    private final Fixture fixture;

    private Client(Fixture fixture) {
        this.fixture = fixture;
    }

    public ResourcesClient resourcesClient() {
        return new ResourcesClient(fixture);
    }

    public ApiVersionsClient apiVersionsClient() {
        return new ApiVersionsClient(fixture);
    }

    public CostDriverClient costDriverClient() {
        return new CostDriverClient(fixture);
    }

    public static class ClientConfig {

        public interface CredentialRetriever {
            UsernamePassword getCredentials();
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Every builder setting is ignored in this stub, and the client it makes answers from a
         * local fixture file; the suite API client instead sends its calls to the configured
         * server with the given credentials.
         */
        public Client newClient() {
            return new Client(Fixture.load(System.getProperty("suiteapi.fixture", "stubs/data/inventory.json")));
        }

        public static class Builder {
            public Builder useJson() {
                return this;
            }

            public Builder serverUrl(String url) {
                return this;
            }

            public Builder tokenAuth(CredentialRetriever retriever) {
                return this;
            }

            public Builder useInternalApis(boolean internal) {
                return this;
            }

            public Builder addHeader(String name, String value) {
                return this;
            }

            public ClientConfig build() {
                return new ClientConfig();
            }
        }
    }
}
