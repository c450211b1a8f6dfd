// Stand-in for the host's suite API client model: a resource's name, kinds and identifiers.
package com.vmware.ops.api.model.resource;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourceKey {
    private String name;
    private String adapterKindKey;
    private String resourceKindKey;
    private List<ResourceIdentifier> resourceIdentifiers;
}
