package com.vmware.adapter.util;

import com.integrien.alive.common.adapter3.ResourceKey;
import com.vmware.vrops.logging.AdapterLoggerFactory;

import lombok.Data;

/**
 * Singleton Class that holds the properties which are frequently accessed by
 * various adapter modules
 *
 */
@Data
public class CHAdapterSettings {
	
	public static CHAdapterSettings adapterSettingInstance; 	// Singleton Instance 
	
	private String endPointURL; 					// Service URL To be used for api invocation
	private String vropsInstanceID;	
	private String apiKey;							// Service API Key to be used for api invocation 
	private String resourceName;
	private AdapterLoggerFactory adapterLoggerFactory;
	private String refreshToken;
	private String suiteApiUserName;
	private String suiteApiPassword;
	private String adapterInstanceName;
	private ResourceKey adapterResourceKey;
	private String chAgentId;
    private String chAgentVersion;
    private String vropsVersion;
	private long collectionStartTime;               //Can be used across methods to compare timeline
													//data between runs 
	private boolean firstTimeCollectionCompleted; 	//Status variable to identify if first run of the adapter has been
													//successfully completed
	private boolean enableCostDriverCollection;
	
	
	// Proxy Properties 
	
	private String proxyUserName;
	private String proxyHostName;
	private String proxyPassword; 
	/**
	 * Boxed, so an unset port stays null rather than 0.
	 */
	private Integer proxyPort;
	private String proxyDomain;
	
	/**
	 * Private, so instances come only from the static getter.
	 */
	private CHAdapterSettings (){
	}

	/**
	 * Synchronized so that concurrent first calls create exactly one instance; every later call
	 * returns that same object, so a value set by one module is seen by all others.
	 */
	public static synchronized CHAdapterSettings getCHAdapterSettingInstance(){
	      if(adapterSettingInstance == null){
	    	  adapterSettingInstance = new CHAdapterSettings();
	      }
	      return adapterSettingInstance;
	}

}
