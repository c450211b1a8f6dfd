// Stand-in for the host's suite API client model: the host's current version.
package com.vmware.ops.api.model.common;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ApplicationVersion {
    private String releaseName;
}
