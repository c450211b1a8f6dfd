package com.vmware.adapter.model.config;

import lombok.Data;

/**
 * Variables of the ingestVropsConfigs mutation
 */
@Data
public class ConfigResourceRequest {
    private String id;
    private ConfigPayloadInput input;
    private String version;
}
