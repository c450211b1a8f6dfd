// Stand-in for the host SDK's connection-test parameter: the config to test and the message set back.
package com.integrien.alive.common.adapter3;

import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.vmware.vcops.common.l10n.LocalizedMsg;

public class TestParam {

    private final AdapterConfig adapterConfig;
    private LocalizedMsg localizedMsg;

    public TestParam(AdapterConfig adapterConfig) {
        this.adapterConfig = adapterConfig;
    }

    public AdapterConfig getAdapterConfig() {
        return adapterConfig;
    }

    public LocalizedMsg getLocalizedMsg() {
        return localizedMsg;
    }

    public void setLocalizedMsg(LocalizedMsg localizedMsg) {
        this.localizedMsg = localizedMsg;
    }
}
