/*
 * Links a resource to another by relationship type, target id and target resource type; the
 * generated constructor takes them in that order.
 */
package com.vmware.adapter.model.assets;

import com.vmware.adapter.model.ResourceType;
import com.vmware.ops.api.model.common.types.RelationshipType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RelationshipInput {
    private RelationshipType type;
    private String id;
    private ResourceType resourceType;
}
