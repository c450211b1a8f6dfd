package com.vmware.adapter.model.config;

/**
 * Defines the ML config purpose/intent.
 */
public enum ConfigType {
  /**
   * getValue returns this colon-separated string, not the constant's name.
   */
  VROPS_CONFIG_COST_DRIVER("VROPS:CONFIG:COST_DRIVER"); // Intent is to push Cost Drivers format

  String value;

  ConfigType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
