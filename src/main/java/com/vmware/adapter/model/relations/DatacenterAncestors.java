package com.vmware.adapter.model.relations;

/**
 * Ancestor resource kinds of a datacenter; only the adapter instance is listed.
 */
public enum DatacenterAncestors {
	VROPS_VCENTER_INSTANCE("VMwareAdapter Instance");
	
	String value;

	/**
	 * Constructor for enum 
	 * @param value
	 */
	DatacenterAncestors(String value) {
		this.value = value;
	}
	
	/**
	 * method for getting the enum value
	 * @return Enum Value
	 */
	public String getValue(){
		return this.value;
	}
}
