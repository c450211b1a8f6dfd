/*
 * Holds a host's NIC count, link speed and per-speed device list, and toString prints only that
 * list.
 */
package com.vmware.adapter.model.assets;

import java.util.List;

import lombok.Data;

@Data
public class HostNicSpeed {
  private String noOfNic;

  private String linkSpeed;

  private List<NICDeviceSpeed> nicDetails;

  @Override
  public String toString() {
    // A null list prints "{  }", and noOfNic and linkSpeed are always left out.
    return nicDetails == null ? "{  }" : getAllNicDetails(nicDetails);
  }

  /**
   * An empty list also gives "{  }", because the buffer stays empty.
   */
  public String getAllNicDetails(List<NICDeviceSpeed> nicDetails) {
    StringBuffer sb = new StringBuffer();
    for (NICDeviceSpeed each : nicDetails) {
      // Speed 1000 with 2 devices gives "{ 1000:2 }"; pairs are separated by ", ".
      sb.append((sb.length() > 0 ? ", " : "") + each.speed + ":" + each.noOfDevices);
    }
    return "{ " + sb.toString() + " }";
  }
}
