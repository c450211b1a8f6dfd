// Stand-in for the host's suite API client model: one resource property.
package com.vmware.ops.api.model.common;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class NameValuePair {
    private String key;
    private String value;
}
