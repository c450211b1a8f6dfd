// Stand-in for the host's suite API client model: a License cost driver answer.
package com.vmware.ops.api.model.costdriver;

public class LicenseCostDriver extends CostDriverTotal {
    public LicenseCostDriver(Double totalCost) {
        super(totalCost);
    }
}
