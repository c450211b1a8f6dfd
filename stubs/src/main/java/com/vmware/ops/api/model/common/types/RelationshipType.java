// Stand-in for the host's suite API client model: the relationship kinds the adapter names.
package com.vmware.ops.api.model.common.types;

public enum RelationshipType {
    ANCESTOR,
    PARENT
}
