// Stand-in for the host's suite API client model: one identifier of a resource.
package com.vmware.ops.api.model.resource;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourceIdentifier {
    private ResourceIdentifierType identifierType;
    private String value;
}
