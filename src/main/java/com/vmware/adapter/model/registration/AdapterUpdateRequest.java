package com.vmware.adapter.model.registration;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Variables of the updateVropsAgent mutation
 */
@Data
@AllArgsConstructor
public class AdapterUpdateRequest {
    private AgentUpdateInput input;
}
