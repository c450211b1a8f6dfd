/*
 * Checks processExponentialFormat on an executor built from reset singletons: plain or exponent
 * numbers become GB or GHz by unit, another unit gives 0.0, and null and empty input pass through.
 */
package com.vmware.adapter.handlers.inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vmware.adapter.TestSupport;
import com.vmware.adapter.util.CHAdapterSettings;

import org.junit.jupiter.api.Test;

/**
 * The conversions of host and VM memory (KB to GB) and host CPU speed (Hz to GHz).
 */
class UnitConversionTest {

	@Test
	void memoryAndCpuSpeedAreConvertedFromPlainOrExponentNotation() {
		TestSupport.resetSingletons();
		InventoryExecutor executor = new InventoryExecutor(CHAdapterSettings.getCHAdapterSettingInstance());
		// 16777216 KB / 1048576 = 16.0 GB; 1.572864E6 KB is 1572864, which gives 1.5.
		assertEquals("16.0", executor.processExponentialFormat("16777216", "MemoryKB"));
		assertEquals("1.5", executor.processExponentialFormat("1.572864E6", "MemoryKB"));
		// 2.4E9 Hz / 1E9 = 2.4 GHz.
		assertEquals("2.4", executor.processExponentialFormat("2.4E9", "cpuHz"));
		// 2500000000.9 is cut to 2500000000, then divided by 1E9 to give 2.5.
		assertEquals("2.5", executor.processExponentialFormat("2500000000.9", "cpuHz"), "the fraction is dropped first");
		assertEquals("0.0", executor.processExponentialFormat("2048", "diskGB"), "an unknown unit gives 0.0");
		assertNull(executor.processExponentialFormat(null, "MemoryKB"));
		assertEquals("", executor.processExponentialFormat("", "cpuHz"));
	}
}
