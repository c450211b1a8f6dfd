// Stand-in for the host's suite API client model: one related resource with the queried resources it relates to, and a list of them.
package com.vmware.ops.api.model.resource;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourceRelations {
    private ResourceDto resource;
    private List<UUID> relatedResources;

    @Data
    @AllArgsConstructor
    public static class ResourcesRelations {
        private List<ResourceRelations> resourcesRelations;
    }
}
