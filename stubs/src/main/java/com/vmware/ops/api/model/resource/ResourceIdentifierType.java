// Stand-in for the host's suite API client model: the name of an identifier.
package com.vmware.ops.api.model.resource;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourceIdentifierType {
    private String name;
}
