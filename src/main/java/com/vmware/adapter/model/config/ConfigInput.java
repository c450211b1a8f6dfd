package com.vmware.adapter.model.config;

import lombok.Data;

import java.util.LinkedList;
import java.util.List;

/**
 * ML config data bean.
 */
@Data
public class ConfigInput {

  /**
   * ResourceId e.g. VCF network switch ResourceId.
   */
  private String resourceID;

  /**
   * MOID or internal Id e.g. vCenter MOID.
   */
  private String moid;

  private String datacenterName;
  /**
   * Lombok names these accessors getVCenterName and setVCenterName, keeping the capital V after
   * get/set.
   */
  private String vCenterName;

  /**
   * Payload details.
   */
  private List<CostDrivers> costDriverTypes = new LinkedList<>();

}
