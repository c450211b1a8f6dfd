/*
 * Identifies the agent to register by instance id and name, vropsVersion, agent type and agent
 * version.
 */
package com.vmware.adapter.model.registration;

import com.vmware.adapter.model.AgentType;

import lombok.Data;

@Data
public class AgentRegisterInput {
    private String instanceId;
    private String instanceName;
    private String vropsVersion;
    private AgentType type;
    private String agentVersion;
}
