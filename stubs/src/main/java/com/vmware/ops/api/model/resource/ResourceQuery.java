// Stand-in for the host's suite API client model: a resource look-up by adapter instance, adapter kind and resource kind.
package com.vmware.ops.api.model.resource;

import java.util.UUID;

import lombok.Data;

@Data
public class ResourceQuery {
    private UUID[] adapterInstanceId;
    private String[] adapterKind;
    private String[] resourceKind;
}
