// Stand-in for the host's suite API client model: a relationship look-up.
package com.vmware.ops.api.model.resource;

import com.vmware.ops.api.model.common.types.RelationshipType;

import java.util.Set;
import java.util.UUID;

import lombok.Data;

@Data
public class ResourceRelationshipsQuery {
    private int hierarchyDepth;
    private RelationshipType relationshipType;
    private Set<UUID> resourceIds;
}
