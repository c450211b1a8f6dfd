/*
 * One key-value property of a resource, with the DataType of its value string; constructor order
 * is key, type, value.
 */
package com.vmware.adapter.model.assets;

import com.vmware.adapter.model.DataType;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourcePropertyInput {
    private String key;
    private DataType type;
    private String value;
}
