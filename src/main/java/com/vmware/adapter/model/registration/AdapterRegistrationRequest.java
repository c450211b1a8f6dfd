package com.vmware.adapter.model.registration;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Variables of the registerVropsAgent mutation
 */
@Data
@AllArgsConstructor
public class AdapterRegistrationRequest {
    private AgentRegisterInput input;
}
