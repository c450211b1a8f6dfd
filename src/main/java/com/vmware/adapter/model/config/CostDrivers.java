/*
 * One cost driver of a resource: its type, key and value string, in constructor order.
 */
package com.vmware.adapter.model.config;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CostDrivers {
    private CostDriverType type;
    private String key;
    private String value;
}
