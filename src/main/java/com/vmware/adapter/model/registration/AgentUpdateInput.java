/*
 * The register fields plus the id of the agent to update; equality also compares the inherited
 * fields.
 */
package com.vmware.adapter.model.registration;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AgentUpdateInput extends AgentRegisterInput {
    private String id;
}
