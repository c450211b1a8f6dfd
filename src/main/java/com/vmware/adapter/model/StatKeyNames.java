/*
 * Maps cost and metrics stat constants to the camel-case key strings that getValue returns.
 */
package com.vmware.adapter.model;

public enum StatKeyNames {
  // BEGIN: Cost data stats
  DAILY_TOTAL_COST("dailyTotalCost"),
  TOTAL_COST("totalCost"),
  MTD_TOTAL_COST("mtdTotalCost"),

  // BEGIN: Metrics stats
  AVG_CPU_PCT("avgCpuPct"), MAX_CPU_PCT("maxCpuPct"), MIN_CPU_PCT("minCpuPct"), AVG_MEM_PCT_USED("avgMemPctUsed"), MAX_MEM_PCT_USED("maxMemPctUsed"), MIN_MEM_PCT_USED(
      "minMemPctUsed"), AVG_MEM_USED("avgMemUsed"), MAX_MEM_USED("maxMemUsed"), MIN_MEM_USED("minMemUsed"), MEM_TOTAL_CAP(
      "memTotalCapacity");

  String value;

  /**
   * Each constant passes its key string here, so DAILY_TOTAL_COST stores "dailyTotalCost".
   */
  StatKeyNames(String value) {
    this.value = value;
  }

  /**
   * Returns the stored key rather than name(), so MEM_TOTAL_CAP gives "memTotalCapacity".
   */
  public String getValue() {
    return value;
  }
}
