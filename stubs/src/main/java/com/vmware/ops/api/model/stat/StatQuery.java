// Stand-in for the host's suite API client model: a stats query.
package com.vmware.ops.api.model.stat;

import java.util.UUID;

import lombok.Data;

@Data
public class StatQuery {
    private UUID[] resourceId;
    private String[] statKey;
    private Long begin;
    private Long end;
    private boolean currentOnly;
    private RollUpType rollUpType;
    private IntervalType intervalType;
}
