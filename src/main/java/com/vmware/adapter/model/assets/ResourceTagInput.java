/*
 * A key-value tag of a resource; the constructor takes the key, then the value.
 */
package com.vmware.adapter.model.assets;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResourceTagInput {
    private String key;
    private String value;
}
