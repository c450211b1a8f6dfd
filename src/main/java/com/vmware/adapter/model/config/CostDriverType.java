/*
 * Fixed set of cost driver categories, one enum constant each.
 */
package com.vmware.adapter.model.config;

public enum CostDriverType {
  FACILITY,
  LABOR,
  LICENSE,
  MAINTENANCE,
  NETWORK,
  SERVERHARDWARE,
  STORAGE,
  SERVERHARDWARE_HCI,
  ADDITIONALCOST
}
