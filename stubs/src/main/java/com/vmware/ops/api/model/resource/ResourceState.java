// Stand-in for the host's suite API client model: resource states.
package com.vmware.ops.api.model.resource;

public enum ResourceState {
    STARTED,
    NOT_EXISTING,
    REMOVING
}
