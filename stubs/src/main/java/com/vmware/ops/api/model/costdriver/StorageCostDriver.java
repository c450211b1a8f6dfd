// Stand-in for the host's suite API client model: a Storage cost driver answer.
package com.vmware.ops.api.model.costdriver;

public class StorageCostDriver extends CostDriverTotal {
    public StorageCostDriver(Double totalCost) {
        super(totalCost);
    }
}
