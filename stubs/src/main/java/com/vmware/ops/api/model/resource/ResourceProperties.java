// Stand-in for the host's suite API client model: the properties of one resource, and a list of them.
package com.vmware.ops.api.model.resource;

import com.vmware.ops.api.model.common.NameValuePair;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourceProperties {
    private UUID resourceId;
    private List<NameValuePair> resourceProperties;

    @Data
    @AllArgsConstructor
    public static class ResourcePropertiesList {
        private List<ResourceProperties> resourcePropertiesList;
    }
}
