// Stand-in for the host's suite API client model: the total cost that every cost driver answer carries.
package com.vmware.ops.api.model.costdriver;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public abstract class CostDriverTotal {
    private Double totalCost;
}
