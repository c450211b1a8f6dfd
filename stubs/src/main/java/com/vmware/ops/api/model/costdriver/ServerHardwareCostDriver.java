// Stand-in for the host's suite API client model: a ServerHardware cost driver answer.
package com.vmware.ops.api.model.costdriver;

public class ServerHardwareCostDriver extends CostDriverTotal {
    public ServerHardwareCostDriver(Double totalCost) {
        super(totalCost);
    }
}
