// Stand-in for the host's suite API client model: a Additional cost driver answer.
package com.vmware.ops.api.model.costdriver;

public class AdditionalCostDriver extends CostDriverTotal {
    public AdditionalCostDriver(Double totalCost) {
        super(totalCost);
    }
}
