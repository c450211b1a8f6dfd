package com.vmware.adapter.util;

import java.io.File;

/**
 * Locates the adapter's folders
 */
public class CHAdapterUtil {

	/**
	 * The adapter home is the folder the host lays the plug-in out in: the system property
	 * "ch.adapter.home" when set, else the working directory.
	 */
	public static String getConfFolder() {
		return System.getProperty("ch.adapter.home", System.getProperty("user.dir")) + File.separator + "conf";
	}
}
