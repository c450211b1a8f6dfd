/*
 * Names a metric by its key and the DataType of its values; constructor order is key, then type.
 */
package com.vmware.adapter.model.metrics;

import com.vmware.adapter.model.DataType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MetricKeyInput {
    private String key;
    private DataType type;
}
