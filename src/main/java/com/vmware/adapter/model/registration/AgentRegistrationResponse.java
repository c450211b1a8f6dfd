/*
 * Result of a registration: the agent id, type, instance id and an error text, plus the earlier
 * agent id when the agent was already registered.
 */
package com.vmware.adapter.model.registration;

import com.vmware.adapter.model.AgentType;

import lombok.Data;

@Data
public class AgentRegistrationResponse {
    private String id;
    private AgentType type;
    private String instanceID;
    private String error;
    private AgentAlreadyRegisteredResponse agentAlreadyRegisteredResponse;
}
