// Stand-in for the host's suite API client model: a Network cost driver answer.
package com.vmware.ops.api.model.costdriver;

public class NetworkCostDriver extends CostDriverTotal {
    public NetworkCostDriver(Double totalCost) {
        super(totalCost);
    }
}
