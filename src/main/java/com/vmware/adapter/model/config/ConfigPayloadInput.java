/*
 * Carries the config items of one ingestVropsConfigs upload with their metadata.
 */
package com.vmware.adapter.model.config;

import java.util.List;

import lombok.Data;

@Data
public class ConfigPayloadInput {
    private List<ConfigInput> data;
    private ConfigMetadataInput metadata;
}
