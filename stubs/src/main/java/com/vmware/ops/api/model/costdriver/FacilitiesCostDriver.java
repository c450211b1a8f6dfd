// Stand-in for the host's suite API client model: a Facilities cost driver answer.
package com.vmware.ops.api.model.costdriver;

public class FacilitiesCostDriver extends CostDriverTotal {
    public FacilitiesCostDriver(Double totalCost) {
        super(totalCost);
    }
}
