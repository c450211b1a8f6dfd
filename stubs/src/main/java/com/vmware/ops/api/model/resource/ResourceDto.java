// Stand-in for the host's suite API client model: one resource, and a page of them.
package com.vmware.ops.api.model.resource;

import com.vmware.ops.api.model.common.PageInfo;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourceDto {
    private UUID identifier;
    private ResourceKey resourceKey;
    private List<ResourceStatusState> resourceStatusStates;
    private Long creationTime;
    private String description;

    @Data
    @AllArgsConstructor
    public static class ResourceDtoList {
        private List<ResourceDto> resourceList;
        private PageInfo pageInfo;
    }
}
