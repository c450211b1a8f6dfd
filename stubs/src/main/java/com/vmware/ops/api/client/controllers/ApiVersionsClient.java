// Stand-in for the suite API's version calls: the release name comes from the fixture.
package com.vmware.ops.api.client.controllers;

import com.vmware.ops.api.client.Fixture;
import com.vmware.ops.api.model.common.ApplicationVersion;

public class ApiVersionsClient {

    private final Fixture fixture;

    public ApiVersionsClient(Fixture fixture) {
        this.fixture = fixture;
    }

    public ApplicationVersion getCurrentVersion() {
        return new ApplicationVersion(fixture.releaseName);
    }
}
