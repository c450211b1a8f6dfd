// Stand-in for the host's suite API client model: a latest-stats query.
package com.vmware.ops.api.model.stat;

import java.util.UUID;

import lombok.Data;

@Data
public class LatestStatQuery {
    private UUID[] resourceId;
    private String[] statKey;
}
