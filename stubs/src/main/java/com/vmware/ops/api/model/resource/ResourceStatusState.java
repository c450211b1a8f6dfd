// Stand-in for the host's suite API client model: a resource's state as one adapter instance sees it.
package com.vmware.ops.api.model.resource;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourceStatusState {
    private UUID adapterInstanceId;
    private ResourceState resourceState;
}
