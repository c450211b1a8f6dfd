package com.vmware.adapter.model;

/**
 * Defines the available agent types supported.
 */
public enum AgentType {
    CH_HYBRID,
    /**
     * Catch-all for any agent type that is not CH_HYBRID.
     */
    OTHER
}
