// Stand-in for the host's suite API client model: a Labor cost driver answer.
package com.vmware.ops.api.model.costdriver;

public class LaborCostDriver extends CostDriverTotal {
    public LaborCostDriver(Double totalCost) {
        super(totalCost);
    }
}
