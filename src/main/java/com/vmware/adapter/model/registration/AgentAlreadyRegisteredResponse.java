package com.vmware.adapter.model.registration;

import lombok.Data;

/**
 * Extensions of the already-registered error: the earlier agent id
 */
@Data
public class AgentAlreadyRegisteredResponse {
    private String agentID;
}
