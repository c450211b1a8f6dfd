// Stand-in for the host's suite API client model: stat roll-ups.
package com.vmware.ops.api.model.stat;

public enum RollUpType {
    AVG,
    MAX,
    MIN
}
