/*
 * Pairs a NIC speed with its device count, both held as strings.
 */
package com.vmware.adapter.model.assets;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@AllArgsConstructor
@ToString
public class NICDeviceSpeed {
  String speed;
  String noOfDevices;
}
