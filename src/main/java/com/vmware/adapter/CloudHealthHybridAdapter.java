/*
 * Connects the CH backend to the adapter framework: onConfigure loads settings and registers an
 * agent, onCollect runs one collection cycle and records its outcome, and onTest checks that an
 * access token can be fetched. All three share the singleton CHAdapterSettings and the static
 * RestClientExecutor, so values one entry point puts there are seen by the others. onCollect
 * relies on the endpoint, API key and proxy values that only initializeAdapterConfiguration fills
 * in, so onConfigure is expected to run first. Each cycle reads last-successful-cycle timestamps
 * from stored properties into the collector caches, runs DataCollectionController, and then writes
 * new timestamps, a status metric and a duration metric back to the adapter instance.
 */
package com.vmware.adapter;

import com.integrien.alive.common.adapter3.AdapterBase;
import com.integrien.alive.common.adapter3.DiscoveryParam;
import com.integrien.alive.common.adapter3.DiscoveryResult;
import com.integrien.alive.common.adapter3.IdentifierCredentialProperties;
import com.integrien.alive.common.adapter3.MetricData;
import com.integrien.alive.common.adapter3.MetricKey;
import com.integrien.alive.common.adapter3.ResourceKey;
import com.integrien.alive.common.adapter3.ResourceStatus;
import com.integrien.alive.common.adapter3.TestParam;
import com.integrien.alive.common.adapter3.config.AdapterConfig;
import com.integrien.alive.common.adapter3.config.ResourceConfig;
import com.integrien.alive.common.adapter3.describe.AdapterDescribe;
import com.integrien.alive.common.util.CommonConstants;
import com.vmware.adapter.client.RestClientExecutor;
import com.vmware.adapter.collection.DataCollectionController;
import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.config.CHHybridCollectorsConfigCache;
import com.vmware.adapter.config.CHHybridCollectorsInventoryCache;
import com.vmware.adapter.config.CHHybridCollectorsMetricsCache;
import com.vmware.adapter.config.CHHybridThreadExecutorCache;
import com.vmware.adapter.handlers.CHAccessTokenHandler;
import com.vmware.adapter.handlers.config.ConfigQueryHandler;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.CollectorResponse;
import com.vmware.adapter.service.RegistrationService;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.CloudHealthHybridAdapterUtil;
import com.vmware.adapter.util.JSONParser;
import com.vmware.adapter.util.LoggerUtils;
import com.vmware.vcops.common.l10n.LocalizedMsg;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * vR Ops Cloud-Health Management Pack Main Adapter
 *
 */
public class CloudHealthHybridAdapter extends AdapterBase {
	
	/**
	 * Created in the constructor from the framework's logger factory, so it is set for every
	 * instance.
	 */
	private final LoggerUtils logger;	
	
	/**
	 * Builds the adapter describe returned by onDescribe.
	 */
	private CloudHealthHybridAdapterUtil adapterUtil;

	/**
	 * Namespace for the localized error messages that onConfigure and onTest attach to the
	 * resource or the test result.
	 */
	private final LocalizedMsg.Namespace adapterNamespace = new LocalizedMsg.Namespace("CH_hybrid_adapter");

    private Set<ResourceKey> resources = new HashSet<ResourceKey>();

    private HashMap<ResourceKey, List<MetricData>> metricsByResource = new HashMap<ResourceKey, List<MetricData>>();

    private HashMap<ResourceKey, List<ResourceKey>> relationshipsByResource = new HashMap<ResourceKey, List<ResourceKey>>();
    
    private List<MetricData> getMetrics(ResourceKey resourceKey) {
        return metricsByResource.get(resourceKey);
    }
	/**
	 * Always the process-wide CHAdapterSettings singleton, so the agent ID, credentials and flags
	 * set here are the same ones the collection, registration and REST classes read.
	 */
	private	CHAdapterSettings adapterSettings = null;

	/**
	 * True once the agent ID has been written as a property in this adapter instance. onConfigure
	 * sets it back to false after a new registration so that the new ID gets written on a later
	 * cycle.
	 */
	private boolean isAgentIDAddedToMarker = false;
    
	/**
	 * Delegates with null name and ID, so the base class receives no instance identity.
	 */
	public CloudHealthHybridAdapter() {
		this(null, null);
	}

	/**
	 * The base constructor runs first so that adapterLoggerFactory exists before it is handed to
	 * the settings, this class's logger and the static RestClientExecutor logger.
	 */
	public CloudHealthHybridAdapter(String instanceName, Integer instanceId) {
		super(instanceName, instanceId);
		adapterSettings = CHAdapterSettings.getCHAdapterSettingInstance();
		adapterSettings.setAdapterLoggerFactory(adapterLoggerFactory);
		logger = LoggerUtils.newInstance(adapterLoggerFactory, CloudHealthHybridAdapter.class);
		adapterUtil = new CloudHealthHybridAdapterUtil(adapterLoggerFactory);
		RestClientExecutor.setlogger(adapterSettings);
	}
	
	/**
	 * Method for building adapter describe
	 */
	@Override
	public AdapterDescribe onDescribe() {
		logger.info("Inside onDescribe method of CloudHealthHybridAdapter class");
		// The describe comes entirely from the utility class; this adapter adds nothing to it.
		return adapterUtil.createAdapterDescribe();
	}

	/*
	 * Use this method to create discovery result
	 */
	@Override
	public DiscoveryResult onDiscover(DiscoveryParam discParam) {
		
		logger.info("Inside onDiscover method of CloudHealthHybridAdapter class");
		// The result wraps only the adapter instance resource from the parameter and adds no
		// discovered resources.
		DiscoveryResult discoveryResult = new DiscoveryResult(discParam.getAdapterInstResource());
		return discoveryResult;
	}

	/**
	 * Implement onCollect() to collect metrics and property data for vROps objects managed by this adapter
	 * Main method for collection cycle
	 */
	@Override
	public void onCollect(ResourceConfig adapterInstResource, Collection<ResourceConfig> monitoringResources) {

		logger.info("FLAG IS : "+ isAgentIDAddedToMarker);
		// Logs every stored property of the adapter instance with its value, at the start of every
		// cycle.
		for (MetricKey key : adapterInstResource.getPropertyData().keySet()) { 
			logger.info("EXISTING PROPERTIES Key : "  + key.getAttribute());
			logger.info("EXISTING PROPERTIES Value : "  + adapterInstResource.getPropertyData().get(key).getStringValue());
		}
	
		logger.info("************Triggered OnCollectMethod of CH Adapter!********************");
		// This runs before the registration check, so on a cycle that starts without an agent ID
		// the marker write is skipped here and retried after a successful registration below.
		updateLastSuccessfulCollectionCycleToCache(adapterInstResource);
		// Suite API credentials are copied from the adapter config on every cycle, so a change to
		// them takes effect on the next collection without reconfiguring.
		adapterSettings.setSuiteApiUserName(super.getAdapterConfig().getAdapterCredentials().getUserName());
		adapterSettings.setSuiteApiPassword(super.getAdapterConfig().getAdapterCredentials().getPassword());
		adapterSettings.setAdapterLoggerFactory(adapterLoggerFactory);
		// The REST executor and token handler are static, so their loggers are refreshed from the
		// shared settings before any request in this cycle.
		RestClientExecutor.setlogger(adapterSettings);
		CHAccessTokenHandler.setLogger(adapterSettings);

		// A null agent ID in settings means this process has not registered or loaded one yet. The
		// stored property is tried first, and a new registration happens only when none is stored.
		if(adapterSettings.getChAgentId() == null) {
			String prevID = getStoredAgentId(adapterInstResource);	
			if (prevID == null || prevID.isEmpty()) {
				logger.error("onCollect() :: MAIN :: Looks like Management Pak registration have been failed.. Retrying!");
				try {
					RegistrationService regService = new RegistrationService(adapterSettings);
					// A null ID means registration did not succeed. The cycle is skipped without
					// changing resource status and is retried on the next onCollect.
					String collectorID = regService.registerToCHBackend();
					if (collectorID == null) {
						logger.error(" onCollect() :: MAIN :: skipping the collection as Agent does not have agent ID!");
						return;
					} else {
						adapterSettings.setChAgentId(collectorID);
						updateLastSuccessfulCollectionCycleToCache(adapterInstResource);// Update the last successful collection cycle to marker.
						logger.info("onCollect() ::  REGISTRATION ::  Successful");
					}
				} catch (Exception err) {
					logger.error(" onCollect() :: MAIN :: Registration Failed "+err.getMessage());
					return;
				}
			} else { // Means already agent is registered.
				adapterSettings.setChAgentId(prevID);
			}
		}
				
		// The start time goes into settings for the collectors and is also the timestamp of the
		// duration metric written by updateResult.
		long startTime = System.currentTimeMillis();
		adapterSettings.setCollectionStartTime(startTime);
		DataCollectionController controller = new DataCollectionController(adapterSettings);
		CollectorResponse resp = null;
		try {
			 
			// join blocks this thread until the triggered collection finishes, so the checks below
			// see the final response.
			resp = controller.triggerDataCollection().join();

			logger.info("");
			logger.info("***** Collection Jobs completed by Scheduler *****");
			
			if (resp != null) {
				CollectionType type = null;
				String errStatus =  null;
				// An error response marks the cycle FAILED and sets a resource error, but
				// processing goes on so the collection type can still be reported with the
				// failure.
				if(resp.getErrorResponse()!= null)
				{	
					logger.error("onCollect() :: MAIN :: Error in collection Collection Status "+ resp.getErrorResponse().getErrorMessage() + " , code: "+ resp.getErrorResponse().getErrorCode());
					errStatus = "FAILED";
					setResourceError(adapterInstResource, new LocalizedMsg(resp.getErrorResponse().getErrorMessage()), System.currentTimeMillis());
				}
				// Only the first type with a status is reported, checked in this order: inventory,
				// cost, stats, cost driver. For example, a response holding both stats and cost
				// statuses is recorded as METRICS_COST_COLLECTION.
				if( resp.getCollectorStatus().get(CollectionType.INVENTORY_COLLECTION) != null) {
					type = CollectionType.INVENTORY_COLLECTION;
					// The first-time flag is set only by an inventory cycle without an error
					// response. updateLastSuccessfulCollectionCycleToCache waits for this flag
					// before it stores the agent ID.
					if(errStatus == null && !adapterSettings.isFirstTimeCollectionCompleted()) {
						adapterSettings.setFirstTimeCollectionCompleted(true);
					}
					logger.info("onCollect() :: MAIN :: Collection cycle Response Details : "+ resp.getCollectorStatus().get(type).toString());
				} else if( resp.getCollectorStatus().get(CollectionType.METRICS_COST_COLLECTION) != null) {
					type = CollectionType.METRICS_COST_COLLECTION;
					logger.info("onCollect() :: MAIN :: Collection cycle Response Details : "+ resp.getCollectorStatus().get(type).toString());
				} else if( resp.getCollectorStatus().get(CollectionType.METRICS_STATS_COLLECTION) != null) {
					type = CollectionType.METRICS_STATS_COLLECTION;
					logger.info("onCollect() :: MAIN :: Collection cycle Response Details : "+ resp.getCollectorStatus().get(type).toString());
				} else if( resp.getCollectorStatus().get(CollectionType.COST_DRIVER_COLLECTION) != null) {
					type = CollectionType.COST_DRIVER_COLLECTION;
					logger.info("onCollect() :: MAIN :: Collection cycle Response Details : "+ resp.getCollectorStatus().get(type).toString());
				} else {
					logger.error("onCollect() :: MAIN :: Collection Status " + JSONParser.toJson(resp));
					// With no recognized type the response is dropped, so updateResult publishes
					// no status metric and no last-success properties, only the duration metric.
					resp = null;
				}
				logger.info("onCollect() :: MAIN ::  Updating the Collection Cycle Result to marker data!");
				updateResult(adapterInstResource, startTime, resp, type, errStatus);
			
				// This runs after updateResult has read the response, so clearing its error and
				// status map here does not affect what was published for this cycle.
				if(resp != null && resp.getCollectorStatus() != null && !resp.getCollectorStatus().isEmpty()) {
					resp.setErrorResponse(null);
					resp.getCollectorStatus().clear();
				}
				logger.info("onCollect() :: MAIN :: Collection Cycle Completed!");
				// errStatus is only ever null or "FAILED", so the resource shows an error labelled
				// FAILED or data-receiving status.
				if(errStatus != null && !errStatus.isEmpty()) {
					setResourceStatus(adapterInstResource, new LocalizedMsg(errStatus), CommonConstants.ResourceStatusEnum.RESOURCE_STATUS_ERROR);
				} else {
					setResourceStatus(adapterInstResource, CommonConstants.ResourceStatusEnum.RESOURCE_STATUS_DATA_RECEIVING);
				}
			}
		} catch (Exception e) {
			// Any exception from the collection is recorded as FAILED with no type. updateResult
			// then publishes only the duration metric, and the exception message becomes the
			// resource error.
			logger.error("onCollect() :: MAIN :: error in the collection cycle: "+e.getMessage());
			updateResult(adapterInstResource, startTime, null,null,"FAILED");
			setResourceError(adapterInstResource, new LocalizedMsg(e.getMessage()), System.currentTimeMillis());
		}finally {
			// Runs on success and on failure. The shared client and the thread status map are
			// cleared only after updateResult has read that map, and the next cycle starts from
			// fresh ones.
			RestClientExecutor.resetClient(); 
			CHHybridThreadExecutorCache.getInstance().reset();
		}
	}
	
	/**
	 * Used for Adapter Initialization and Registering to CH Backend.
	 */
	@Override
	public void onConfigure(ResourceStatus resStatus, ResourceConfig adapterInstResource) {
		/*
		 * load configuration from conf file
		 * set rest client
		 * check for already registered resources from cloud health based on property
		 * If not available then register to CH backend, set resource status
		 */

		logger.info("onConfigure() :: Starting the Adapter Initialization and Registration to CH Backend.");
	
		// The result is unused here. The lookup below supplies prevID.
		getStoredAgentId(adapterInstResource);
		// If the config file fails to load, this returns without updating the endpoint, key or
		// proxy, and registration below uses whatever settings are already held.
		initializeAdapterConfiguration(getAdapterConfig());		
		RestClientExecutor.setlogger(adapterSettings);
		// The shared client is reset after the new endpoint, key and proxy are put in settings, so
		// no client kept from a previous configuration is reused.
		RestClientExecutor.resetClient();

		String prevID = getStoredAgentId(adapterInstResource);	
		RegistrationService regService = new RegistrationService(adapterSettings);
		// Three cases: no ID anywhere means register; an ID stored as a property means adopt it
		// and send an update; an ID already in settings means just send an update.
		if (adapterSettings.getChAgentId()==null) {
			if (prevID == null || prevID.isEmpty()) {
				String collectorID = regService.registerToCHBackend();
				if (collectorID != null ) {
					adapterSettings.setChAgentId(collectorID);
					// Clearing the flag lets a later cycle write this new ID as the agent_id
					// property once the first collection has completed.
					isAgentIDAddedToMarker = false;
					logger.info("onConfigure() ::  REGISTRATION ::  Successful");
				} else {
					// On failure no ID is set, so the next onCollect tries to register again.
					setResourceError(adapterInstResource,LocalizedMsg._tr(adapterNamespace, "Registration to CH Backend Failed!"), System.currentTimeMillis());
				}
			} else { // Means already agent is registered.
				logger.info("onConfigure() :: Agent already registered with the agent ID -> " + prevID);
				adapterSettings.setChAgentId(prevID);
				// A false result from the update is not treated as an error; only success is
				// logged.
				if(regService.updateAgentToCHBackend()) {
					logger.info("onConfigure() :: Agent Update Successful to ch backend");
				}
			}
		} else { // Agent ID is already held in the adapter settings
			logger.info("onConfigure() :: Agent already registered with the agent ID -> " + prevID);
			if(regService.updateAgentToCHBackend()) {
				logger.info("onConfigure() :: Agent Update Successful to ch backend");
			}
		}
		// Status is set to NONE only when an agent ID is held. After a failed registration the
		// resource error set above stays.
		if(adapterSettings.getChAgentId() != null) {
			setResourceStatus(adapterInstResource, CommonConstants.ResourceStatusEnum.RESOURCE_STATUS_NONE);
		} 
			
		logger.info("onConfigure() :: onConfigure method of CHHybridAdapter Successful!");
		
	}

	/**
	 * Returns the value of the property whose attribute is "ch_hybrid|agent_id", the one
	 * updateLastSuccessfulCollectionCycleToCache writes. It returns null when no such property
	 * exists, and callers treat an empty value the same as null. Every property is logged while
	 * scanning.
	 */
	private String getStoredAgentId(ResourceConfig adapterInstResource) {
		String agentId = null;
		for (MetricKey key : adapterInstResource.getPropertyData().keySet()) { 
			logger.info("CONFIG PROPERTIES Key : " + key.getAttribute().toString());
			logger.info("CONFIG PROPERTIES Timestamp : " + adapterInstResource.getPropertyData().get(key).getTimestamp());
			logger.info("CONFIG PROPERTIES Value : "  + adapterInstResource.getPropertyData().get(key).getStringValue());
			if(key.getAttribute().equals("ch_hybrid|agent_id"))
			{ 
				agentId  = adapterInstResource.getPropertyData().get(key).getStringValue();
				break;
			}
		}
		return agentId;
	}

	/**
	 * Tests the connectivity to the CH endpoint with the configured API key.
	 */
	@Override
	public boolean onTest(TestParam testParam) {
		/*
		 * Set rest client and test the connectivity
		 */
        logger.info("onTest() :: Inside onTest method of CloudHealthHybridAdapter class");

		// Credentials are read from the config passed with the test, not from the shared settings,
		// so unsaved values can be tested.
		AdapterConfig adapterConfig = testParam.getAdapterConfig();
		ResourceConfig adapterInstanceResource = adapterConfig.getAdapterInstResource();
		IdentifierCredentialProperties adapterPropTest = new IdentifierCredentialProperties(adapterLoggerFactory, adapterInstanceResource);


		// This load is outside the try block, so an exception from it leaves onTest uncaught
		// instead of returning false.
		CHAdapterConfigLoader.getInstance().loadConfigProperties();
		RestClientExecutor.setlogger(adapterSettings);
		RestClientExecutor.resetClient();
		adapterSettings.setAdapterLoggerFactory(adapterLoggerFactory);
		
		try {
			// Success only needs a non-null token. The token itself is not kept.
			String token  =  RestClientExecutor.getAccessTokenFromCH(adapterPropTest.getCredential("ch_api_key"));
			if(token != null)
       		{
				logger.info("onTest() :: Connection to CH Endpoint Successful! ");
				return true;
        	} else {
				logger.error("onTest() :: Connection to CH Endpoint Failed! ");
				return false;
			}
        
		} catch (Exception e) {
			  // An exception marks the adapter instance as collector-down and passes its message
			  // back with the test result. The method then falls through and returns false.
			  logger.error("onTest() :: Failed :: "+ e.getMessage());
			  setResourceStatus(adapterConfig.getAdapterInstResource(), CommonConstants.ResourceStatusEnum.RESOURCE_STATUS_COLLECTOR_DOWN);
			  testParam.setLocalizedMsg(LocalizedMsg._tr(adapterNamespace, e.getMessage()));
		}
		
		return false;
	}
	

	/**
	 * Copies endpoint, API key, resource name, proxy and Suite API details into the shared
	 * settings, and decides from the installed version whether cost driver collection is enabled.
	 */
	private void initializeAdapterConfiguration(AdapterConfig adapterConfig) {

		logger.info("***Initializing Started***");

		try {

			// Loads the configuration properties that supply the management pack version read
			// further down.
			CHAdapterConfigLoader.getInstance().loadConfigProperties();

		} catch (Exception e) {
			logger.error("INITIALISATION ERROR :: Error in loading the config file"+e.getMessage());
			return;
		}

		if (adapterConfig != null &&  adapterConfig.getAdapterInstResource() != null) {

			ResourceConfig adapterInstanceResource = adapterConfig.getAdapterInstResource();
			IdentifierCredentialProperties adapterProp = new IdentifierCredentialProperties(adapterLoggerFactory, adapterInstanceResource);
			// When the endpoint identifier is absent, the default URL given here is used.
			adapterSettings.setEndPointURL(adapterProp.getIdentifier("ch.endpoint.uri", "https://service.example/graphql"));
			logger.info("Initializing Adapter Configuring API KEY.");
			adapterSettings.setApiKey(adapterProp.getCredential("ch_api_key"));
			logger.info("Initializing Adapter Configuration INSTANCE RESOURCE ID: " + adapterInstanceResource.getResourceId());
			logger.info("Initializing Adapter Configuration INSTANCE RESOURCE Name: " + adapterInstanceResource.getResourceName());
			adapterSettings.setResourceName(adapterInstanceResource.getResourceName());
			adapterSettings.setProxyHostName(adapterProp.getCredential("proxy_host"));
			// A missing proxy port becomes 0.
			adapterSettings.setProxyPort(adapterProp.getIntCredential("proxy_port", 0));
			adapterSettings.setProxyUserName(adapterProp.getCredential("proxy_username"));
			adapterSettings.setProxyPassword(adapterProp.getCredential("proxy_password"));

			if (adapterConfig != null && adapterConfig.getAdapterCredentials() != null) {

				logger.info("Initializing Adapter Configuration username: " + adapterConfig.getAdapterCredentials().getUserName());
				logger.info("Initializing Adapter Configuration passcode!");
				adapterSettings.setSuiteApiUserName(adapterConfig.getAdapterCredentials().getUserName());
				adapterSettings.setSuiteApiPassword(adapterConfig.getAdapterCredentials().getPassword());
				adapterSettings.setChAgentVersion(CHAdapterConfigLoader.getInstance().getProperty("ch.mgmt.pak.version", ""));
				logger.info("Initializing Adapter ID : ->" + adapterConfig.getAdapterCredentials().getUserName());
				// The instance ID stored in settings is the Suite API user name.
				adapterSettings.setVropsInstanceID(adapterConfig.getAdapterCredentials().getUserName());

				String vROPSVersion = new ConfigQueryHandler(adapterSettings).getVropsCurrentVersion();
				// For example "8.3.1" against "8.4.0" stops at 3 < 4 and leaves the flag off. The
				// flag is only ever switched on here, so a value set earlier in the same process
				// stays true.
				if(isVersionAtLeast(vROPSVersion, "8.4.0")) {
					logger.info("Initializing Cost driver Collection flag to true");
					adapterSettings.setEnableCostDriverCollection(true);
				} else {
					logger.info("Initializing Cost driver Collection flag to false as the installed vROPS version is below 8.4.0");
				}

				adapterSettings.setVropsVersion(vROPSVersion);
			}

			logger.info("***Initializing Complete***");
		} else {
			logger.error("INITIALISATION ERROR :: Initializing Adapter FAILED adapterConfig getAdapterInstResource() null");
		}
	}

	/**
	 * Compares dotted version strings numerically segment by segment, falling back to a plain
	 * string comparison when a segment is not numeric.
	 */
	private static boolean isVersionAtLeast(String version, String minimum) {
		String[] current = version.split("\\.");
		String[] required = minimum.split("\\.");
		try {
			// Missing segments count as 0. For example "8.4" equals "8.4.0" and returns true at
			// the end, and "8.10" beats "8.4.0" because 10 > 4, though plain string order would
			// put it lower.
			for (int i = 0; i < Math.max(current.length, required.length); i++) {
				long cur = i < current.length ? Long.parseLong(current[i].trim()) : 0L;
				long req = i < required.length ? Long.parseLong(required[i].trim()) : 0L;
				if (cur != req) {
					return cur > req;
				}
			}
			return true;
		} catch (NumberFormatException e) {
			// For example "8.4.0-beta" cannot be parsed at its last segment, and as a string it
			// sorts after "8.4.0", so the result is true.
			return version.compareTo(minimum) >= 0;
		}
	}

	/**
	 * Publishes, in order, the per-type status metric, the last-success properties and the
	 * duration metric. The first exception stops the rest and is only logged, so onCollect still
	 * goes on to set resource status.
	 */
	private void updateResult(ResourceConfig adapterInstResource, long startTime, CollectorResponse resp, CollectionType type, String errStatus) {
		try {

			publishMetricForRespectiveCollectionType(type, errStatus, adapterInstResource, resp);

			publishPropertyForRespectiveCollectionType(type, errStatus, adapterInstResource, resp);
		
			MetricKey mkOnCollectCompletion = new MetricKey(new String[] {"ch_hybrid_collection","collectionDuration"});
			// The duration metric carries the start time as its timestamp and the end time as
			// text. The pattern uses HH, a 24-hour clock, so 14:05:09 prints as 14:05:09, in the
			// JVM default time zone.
			String endTimeStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(System.currentTimeMillis());

			// The end time is stored as text under the start-time timestamp.
			MetricData mdOnCollectCompletion = new MetricData(mkOnCollectCompletion, startTime,endTimeStr);
			addMetricData(adapterInstResource, Arrays.asList(mdOnCollectCompletion));
		
		} catch (Exception e) {
		  
		logger.error("OnCollect() :: error while updating result to marker!"+e.getMessage());
	  }
	}
	
	/**
	 * Writes one success or failure metric for the type chosen in onCollect. Nothing is written
	 * when the type or the response is null.
	 */
	private void publishMetricForRespectiveCollectionType(CollectionType type, String errStatus, ResourceConfig adapterInstResource, CollectorResponse resp){
		 
		boolean flag = true;
		MetricData mData = null;
		if(type != null && resp != null) {
			switch (type) {
            case INVENTORY_COLLECTION:
                    if(errStatus == null) {
                    	MetricKey key = new MetricKey(new String[] {"ch_hybrid_collection","inventorySuccess"});
                    	mData =	new MetricData(key, System.currentTimeMillis(), "COMPLETED");
                	}else {
                		MetricKey key = new MetricKey(new String[] {"ch_hybrid_collection","inventoryFailed"});
                		mData =	new MetricData(key, System.currentTimeMillis(), errStatus);
                	}
                    break;
            case METRICS_STATS_COLLECTION:
                    if(errStatus == null) {
                    	MetricKey key = new MetricKey(new String[] {"ch_hybrid_collection","statsSuccess"});
                    	mData =	new MetricData(key, System.currentTimeMillis(), "COMPLETED");
                    }else {	
                		MetricKey key = new MetricKey(new String[] {"ch_hybrid_collection","statsFailed"});
                		mData =	new MetricData(key, System.currentTimeMillis(), "FAILED");
                	}
                    break;
            case METRICS_COST_COLLECTION:
                    if(errStatus == null) {
                    	MetricKey key = new MetricKey(new String[] {"ch_hybrid_collection","costSuccess"});
                    	mData =	new MetricData(key, System.currentTimeMillis(),  "COMPLETED");
                    }else {
                    	MetricKey key = new MetricKey(new String[] {"ch_hybrid_collection","costFailed"});
                    	mData =	new MetricData(key, System.currentTimeMillis(), "FAILED");
                	}
                    break;
            case COST_DRIVER_COLLECTION:
                   	if(errStatus == null) {
                   		MetricKey key = new MetricKey(new String[] {"ch_hybrid_collection","configSuccess"});
                    	mData =	new MetricData(key, System.currentTimeMillis(), "COMPLETED");
                   	}else {
                   		MetricKey key = new MetricKey(new String[] {"ch_hybrid_collection","configFailed"});
                    	mData =	new MetricData(key, System.currentTimeMillis(),  "FAILED");
                	}
                   	break;
			// An unlisted type throws. updateResult's catch logs it, and the properties and
			// duration metric for that cycle are then not published.
			default:
			    flag = false;
            	throw new IllegalStateException("Unexpected value: " + type);
			}

			if(flag) {
				addMetricData(adapterInstResource, Arrays.asList(mData));
			} 
		} 
	}
	
	/**
	 * Walks the thread status map that the collection filled in and writes a last-success
	 * timestamp for each type whose status is "COMPLETED". The key paths match the ones
	 * updateLastSuccessfulCollectionCycleToCache reads back at the start of the next cycle.
	 */
	private void publishPropertyForRespectiveCollectionType(CollectionType type, String errStatus, ResourceConfig adapterInstResource, CollectorResponse resp){
		
		
		for (CollectionType eachType : CHHybridThreadExecutorCache.getInstance().getThreadStatus().keySet())
		{
			MetricData mData = null;
			// Nothing is written when the cycle had an error response or the response was dropped,
			// even for types that completed.
			if(eachType != null && resp != null && errStatus == null && CHHybridThreadExecutorCache.getInstance().getThreadStatus().get(eachType).equals("COMPLETED")) {
				
				
				switch (eachType) {
	            	case INVENTORY_COLLECTION:
	                    	MetricKey key = new MetricKey(true,new String[] {"ch_hybrid","last_successful_inventory_cycle"});
	                    	// The value is the current epoch milliseconds as text, so
	                    	// Long.parseLong can read it back into the collector caches.
	                    	mData =	new MetricData(key, System.currentTimeMillis(), Long.toString(System.currentTimeMillis()));
	                  	
	                    break;
	            	case METRICS_STATS_COLLECTION:
                    	MetricKey key1 = new MetricKey(true,new String[] {"ch_hybrid","last_successful_metric_stats_cycle"});
                    	mData =	new MetricData(key1, System.currentTimeMillis(), Long.toString(System.currentTimeMillis()));
					  
                   		break;
	            	case METRICS_COST_COLLECTION:
                    	MetricKey key2 = new MetricKey(true,new String[] {"ch_hybrid","last_successful_metric_cost_cycle"});
                    	mData =	new MetricData(key2, System.currentTimeMillis(),  Long.toString(System.currentTimeMillis()));
	                    
                   		break;
	            	case COST_DRIVER_COLLECTION:
                    	MetricKey key3 = new MetricKey(true,new String[] {"ch_hybrid","last_successful_config_cycle"});
                    	mData =	new MetricData(key3, System.currentTimeMillis(),  Long.toString(System.currentTimeMillis()));
                   		
						break;
					default:
                    	throw new IllegalStateException("Unexpected value: " + eachType);
				}

				if(mData != null) {
					addMetricData(adapterInstResource, Arrays.asList(mData));
				} 
			} 	
		}
	}

	/**
	 * Called at the start of every cycle and again after a registration inside onCollect. It
	 * stores the agent ID once and loads the saved timestamps into the caches.
	 */
	private void updateLastSuccessfulCollectionCycleToCache(ResourceConfig adapterInstResource) {
		
			// The agent ID is written at most once per flag reset, and only after a first
			// successful inventory cycle. Until then, a restart finds no stored ID and registers
			// again.
			if(!isAgentIDAddedToMarker && adapterSettings.getChAgentId()!=null && CHAdapterSettings.getCHAdapterSettingInstance().isFirstTimeCollectionCompleted()) {
				MetricKey agentIDKey = new MetricKey(true,new String[] {"ch_hybrid","agent_id"});
				MetricData agentIDmData = new MetricData(agentIDKey, System.currentTimeMillis(), adapterSettings.getChAgentId());
				addMetricData(adapterInstResource, Arrays.asList(agentIDmData));
				isAgentIDAddedToMarker = true;
				logger.info("FLAG IS : "+ isAgentIDAddedToMarker);
			}
		
		// Empty or null property values are skipped. Each of the four timestamp keys goes to its
		// own cache, and the cost and stats timestamps both go into the metrics cache through
		// separate setters.
		for (MetricKey key : adapterInstResource.getPropertyData().keySet()) { 
			if (adapterInstResource.getPropertyData().get(key).getStringValue() != null && !adapterInstResource.getPropertyData().get(key).getStringValue().isEmpty()) {
				if( key.getAttribute().equals("ch_hybrid|last_successful_inventory_cycle")) {
					CHHybridCollectorsInventoryCache.getInstance().setLastSuccessfulCollectionCycle(Long.parseLong(adapterInstResource.getPropertyData().get(key).getStringValue()));
				} else if( key.getAttribute().equals("ch_hybrid|last_successful_config_cycle")){
					CHHybridCollectorsConfigCache.getInstance().setLastSuccessfulCollectionCycle(Long.parseLong(adapterInstResource.getPropertyData().get(key).getStringValue()));
				} else if( key.getAttribute().equals("ch_hybrid|last_successful_metric_cost_cycle")){
					CHHybridCollectorsMetricsCache.getInstance().setLastSuccessfulCostCollectionCycle(Long.parseLong(adapterInstResource.getPropertyData().get(key).getStringValue()));
				} else if( key.getAttribute().equals("ch_hybrid|last_successful_metric_stats_cycle")){
					CHHybridCollectorsMetricsCache.getInstance().setLastSuccessfulStatCollectionCycle(Long.parseLong(adapterInstResource.getPropertyData().get(key).getStringValue()));
				} 
			} 
		}
		// Clears the thread status map before collection starts, so
		// publishPropertyForRespectiveCollectionType sees only statuses recorded in this cycle.
		CHHybridThreadExecutorCache.getInstance().reset();
	}	
}
