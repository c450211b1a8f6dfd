// Stand-in for the host SDK's connection-test parameter: the config to test and the message set back.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.vmware.vcops.common.l10n.LocalizedMsg;

import lombok.Data;

@Data
public class TestParam {
    private final AdapterConfig adapterConfig;
    private LocalizedMsg localizedMsg;
}
