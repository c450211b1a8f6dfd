// Stand-in for the host's suite API client model: a Maintenance cost driver answer.
package com.vmware.ops.api.model.costdriver;

public class MaintenanceCostDriver extends CostDriverTotal {
    public MaintenanceCostDriver(Double totalCost) {
        super(totalCost);
    }
}
