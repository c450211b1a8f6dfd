package com.vmware.adapter.util;

import com.integrien.alive.common.adapter3.describe.AdapterDescribe;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import java.io.File;

/**
 * Builds the adapter describe from the describe.xml of the conf folder
 */
public class CloudHealthHybridAdapterUtil {

	private final LoggerUtils logger;

	public CloudHealthHybridAdapterUtil(AdapterLoggerFactory adapterLoggerFactory) {
		this.logger = LoggerUtils.newInstance(adapterLoggerFactory, CloudHealthHybridAdapterUtil.class);
	}

	/**
	 * Returns null when describe.xml cannot be read.
	 */
	public AdapterDescribe createAdapterDescribe() {
		File describeXml = new File(CHAdapterUtil.getConfFolder(), "describe.xml");
		try {
			return AdapterDescribe.fromXml(describeXml);
		} catch (Exception e) {
			logger.error("DESCRIBE :: Unable to read " + describeXml + " :: " + e.getMessage());
			return null;
		}
	}
}
