/*
 * Collects datacenter resources, the current release name and per-resource cost totals from the
 * operations REST API for the configuration collection. Each public method takes the suite API
 * user name and password from the adapter settings and gets a client from the inherited
 * getSuiteApiClient or getSuiteApiInternalClient, then makes one API call. Every method except
 * getVropsCurrentVersion logs any failure and rethrows it as a ConfigCollectionException with
 * ERROR_CD_COLL_API_CALL and the original cause. Cost totals come back as decimal strings built
 * with Double.toString.
 */
package com.vmware.adapter.handlers.config;

import com.vmware.adapter.exception.ConfigCollectionException;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.handlers.VCOPSClient;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;
import com.vmware.ops.api.client.Client;
import com.vmware.ops.api.client.controllers.ResourcesClient;
import com.vmware.ops.api.model.common.ApplicationVersion;
import com.vmware.ops.api.model.common.PageInfo;
import com.vmware.ops.api.model.costdriver.AdditionalCostDriver;
import com.vmware.ops.api.model.costdriver.FacilitiesCostDriver;
import com.vmware.ops.api.model.costdriver.LaborCostDriver;
import com.vmware.ops.api.model.costdriver.LicenseCostDriver;
import com.vmware.ops.api.model.costdriver.MaintenanceCostDriver;
import com.vmware.ops.api.model.costdriver.NetworkCostDriver;
import com.vmware.ops.api.model.costdriver.ServerHardwareCostDriver;
import com.vmware.ops.api.model.costdriver.StorageCostDriver;
import com.vmware.ops.api.model.resource.ResourceDto;
import com.vmware.ops.api.model.resource.ResourceQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The class holds no client between calls: each method asks the inherited VCOPSClient methods for
 * a client using the credentials in adapterSettings.
 */
public class ConfigQueryHandler extends VCOPSClient {
	private final LoggerUtils logger;
	private final CHAdapterSettings adapterSettings;
	private static int count = 1;
	/**
	 * Upper bound on how many resources one getResources call can return, because that call
	 * requests a single page of this size.
	 */
	private static final int PAGE_SIZE = 1000;
	private static Client client;

	public ConfigQueryHandler(CHAdapterSettings adapterSettings) {
		this.adapterSettings= adapterSettings;
		// The logger comes from the logger factory inside the settings, so a null adapterSettings
		// fails here with a NullPointerException.
		this.logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), ConfigQueryHandler.class);
	}

	/**
	 * Returns the resources of the given kind under the adapter kind "VMWARE", taken from page
	 * pageCount only; the page is copied into a new list that the caller owns.
	 */
	public List<ResourceDto> getResources(String adapterID, String resourceType,
			int pageCount) throws ConfigCollectionException {

		try {
			String[] adapterKinds = { "VMWARE" };
			String[] resourceKinds = { resourceType };

			List<ResourceDto> resources = new ArrayList<ResourceDto>();

			ResourcesClient resourceClient = super.getSuiteApiClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).resourcesClient();
			PageInfo pageInfo = new PageInfo();

			ResourceDto.ResourceDtoList pagedResources;
			// Only this one page is fetched, so with 2500 matching resources a call returns at
			// most 1000 of them, and the caller must pass other page numbers to see the rest.
			pageInfo.setPage(pageCount);
			pageInfo.setPageSize(PAGE_SIZE);
			ResourceQuery resourceQuery = new ResourceQuery();
			if (adapterID != null) {
				// A null adapterID leaves the instance filter unset, so resources of every adapter
				// instance of this kind match; a string that is not a UUID makes UUID.fromString
				// throw IllegalArgumentException, which the catch below turns into a
				// ConfigCollectionException.
				resourceQuery.setAdapterInstanceId(new UUID[] { UUID.fromString(adapterID) });
			}
			if (adapterKinds != null) {
				resourceQuery.setAdapterKind(adapterKinds);
			}
			if (resourceKinds != null) {
				resourceQuery.setResourceKind(resourceKinds);
			}
			pagedResources = resourceClient.lookupResources(resourceQuery, pageInfo);
			resources.addAll(pagedResources.getResourceList());

			return resources;
		} catch (Exception e) {
			// Any failure, from client creation through the lookup, ends here; the original
			// exception is kept as the cause of the rethrown one.
			logger.error("CONFIG COLLECTION :: vCOPS API :: Error in Querying all the resources" + e.getMessage());
			throw new ConfigCollectionException("CONFIG COLLECTION :: vCOPS API :: "
					+ "Error in Querying all the resources ", e, ErrorCode.ERROR_CD_COLL_API_CALL);
		}
	}

	/**
	 * Unlike the other methods this one never throws: on any failure it logs and returns null, so
	 * callers must handle a null version.
	 */
	public String getVropsCurrentVersion() {
		try {
			ApplicationVersion appVersion = super.getSuiteApiClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).apiVersionsClient().getCurrentVersion();
			// The fixed product-name prefix is removed and the rest trimmed, so a release name of
			// that prefix followed by " X" yields "X"; a null release name throws and leads to the
			// null return.
			String releaseVersion = appVersion.getReleaseName().replace("VMware vRealize Operations Manager", "").trim();
			this.logger.info("VROPS Release Details :" + releaseVersion);
			return releaseVersion;
		} catch (Exception e) {
			logger.error("CONFIG CHECK :: vCOPS API :: Error in Querying VROPS VERSION" + e.getMessage());
		}
		return null;

	}
	
	/**
	 * Each cost-driver method follows the same steps: get the internal client, fetch one cost
	 * category for the resource, log its total and return that total as a string.
	 */
	public String getStorageCostDriver(UUID resourceID)
			throws ConfigCollectionException {
		 try
		    {
			StorageCostDriver storageCostDriver = super.getSuiteApiInternalClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).costDriverClient().getStorageCategoryCosts(resourceID);

			  logger.debug("DC ID : "+resourceID.toString()+" CD STORAGE TOTAL COST "+storageCostDriver.getTotalCost());
		      // If getTotalCost returns null the unboxing throws a NullPointerException, which is
		      // caught and rethrown; large values use scientific notation, so 12345678.0 becomes
		      // "1.2345678E7".
		      return Double.toString(storageCostDriver.getTotalCost().doubleValue());
		    }
		    catch (Exception e)
		    {
		      this.logger.error("CONFIG COLLECTION :: vCOPS API :: Error in Querying all the resources" + e.getMessage());
		      throw new ConfigCollectionException("CONFIG COLLECTION :: vCOPS API :: Error in Querying StorageCostDriver ", e, ErrorCode.ERROR_CD_COLL_API_CALL);
		    }

	}
	
	/**
	 * Same steps as getStorageCostDriver, for the labor category of the given resource.
	 */
	public String getLaborCostDriver(UUID resourceID)
			throws ConfigCollectionException {
		
		  try
		    {
			LaborCostDriver laborCostDriver = super.getSuiteApiInternalClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).costDriverClient().getLaborCosts(resourceID);

			  logger.debug("DC ID : "+resourceID.toString()+" CD LABOR TOTAL COST "+laborCostDriver.getTotalCost());

		      return Double.toString(laborCostDriver.getTotalCost().doubleValue());
		    }
		    catch (Exception e)
		    {
		      this.logger.error("CONFIG COLLECTION :: vCOPS API :: Error in Querying all the resources" + e.getMessage());
		      throw new ConfigCollectionException("CONFIG COLLECTION :: vCOPS API :: Error in Querying LaborCostDriver ", e, ErrorCode.ERROR_CD_COLL_API_CALL);
		    }
	}
	
	/**
	 * Retrieves hardware cost driver details at server level but aggregated value linked with Datacenter
	 * @param resourceID the datacenter resource id
	 * @param hciFlag whether to query the HCI server groups
	 * @return  hardware cost
	 * @throws ConfigCollectionException 
	 */
	public String getServerHardwareCostDriver(UUID resourceID, Boolean hciFlag)
			throws ConfigCollectionException {

		  try
		    {
			  // hciFlag is passed through to getServerGroups as its first argument;
			  // DCCostDriverExecutor calls this method once with false and once with true to
			  // record two separate hardware totals.
			  ServerHardwareCostDriver serverHardwareCostDriver = super.getSuiteApiInternalClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).costDriverClient().getServerGroups(hciFlag, resourceID);

			  logger.debug("DC ID : "+resourceID.toString()+" CD Hardware TOTAL COST "+serverHardwareCostDriver.getTotalCost());

		      // getTotalCost is passed to Double.toString directly here instead of through
		      // doubleValue().
		      return Double.toString(serverHardwareCostDriver.getTotalCost());
		    }
		    catch (Exception e)
		    {
		      this.logger.error("CONFIG COLLECTION :: vCOPS API :: Error in Querying all the resources" + e.getMessage());
		      throw new ConfigCollectionException("CONFIG COLLECTION :: vCOPS API :: Error in Querying ServerHardwareCostDriver ", e, ErrorCode.ERROR_CD_COLL_API_CALL);
		    }
	}
	
	/**
	 * Same steps as getStorageCostDriver, for the license category.
	 */
	public String getLicenseCostDriver(UUID resourceID)
			throws ConfigCollectionException {

		  try
		    {
			LicenseCostDriver licenseCostDriver = super.getSuiteApiInternalClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).costDriverClient().getLicenseCosts(resourceID);

			   logger.debug("DC ID : "+resourceID.toString()+" CD License TOTAL COST "+licenseCostDriver.getTotalCost());

		      return Double.toString(licenseCostDriver.getTotalCost().doubleValue());
		    }
		    catch (Exception e)
		    {
		      this.logger.error("CONFIG COLLECTION :: vCOPS API :: Error in Querying LicenseCostDriver " + e.getMessage());
		      throw new ConfigCollectionException("CONFIG COLLECTION :: vCOPS API :: Error in Querying all the resources", e, ErrorCode.ERROR_CD_COLL_API_CALL);
		    }
	}
	
	/**
	 * Same steps as getStorageCostDriver, for the facilities category.
	 */
	public String getFacilitiesCostDriver(UUID resourceID)
			throws ConfigCollectionException {

		  try
		    {
			FacilitiesCostDriver facilitiesCostDriver = super.getSuiteApiInternalClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).costDriverClient().getFacilitiesCosts(resourceID);

			  logger.debug("DC ID : "+resourceID.toString()+" CD facilities TOTAL COST "+facilitiesCostDriver.getTotalCost());

		      return Double.toString(facilitiesCostDriver.getTotalCost().doubleValue());
		    }
		    catch (Exception e)
		    {
		      this.logger.error("CONFIG COLLECTION :: vCOPS API :: Error in Querying FacilitiesCostDriver " + e.getMessage());
		      throw new ConfigCollectionException("CONFIG COLLECTION :: vCOPS API :: Error in Querying all the resources", e, ErrorCode.ERROR_CD_COLL_API_CALL);
		    }
	}
	
	/**
	 * Same steps as getStorageCostDriver, for the network category.
	 */
	public String getNetworkCostDriver(UUID resourceID)
			throws ConfigCollectionException {

		  try
		    {
			NetworkCostDriver networkCostDriver = super.getSuiteApiInternalClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).costDriverClient().getNetworkCosts(resourceID);

			  logger.debug("DC ID : "+resourceID.toString()+" CD network TOTAL COST "+networkCostDriver.getTotalCost());

		      return Double.toString(networkCostDriver.getTotalCost().doubleValue());
		    }
		    catch (Exception e)
		    {
		      this.logger.error("CONFIG COLLECTION :: vCOPS API :: Error in Querying NetworkCostDriver " + e.getMessage());
		      throw new ConfigCollectionException("CONFIG COLLECTION :: vCOPS API :: Error in Querying all the resources", e, ErrorCode.ERROR_CD_COLL_API_CALL);
		    }
	}
	
	/**
	 * Same steps as getStorageCostDriver, for the maintenance category.
	 */
	public String getMaintenanceCostDriver(UUID resourceID)
			throws ConfigCollectionException {

		  try
		    {
			MaintenanceCostDriver maintenanceCostDriver = super.getSuiteApiInternalClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).costDriverClient().getMaintenanceCosts(resourceID);

			    logger.debug("DC ID : "+resourceID.toString()+" CD Maintainance TOTAL COST "+maintenanceCostDriver.getTotalCost());

		      return Double.toString(maintenanceCostDriver.getTotalCost().doubleValue());
		    }
		    catch (Exception e)
		    {
		      this.logger.error("CONFIG COLLECTION :: vCOPS API :: Error in Querying MaintenanceCostDriver " + e.getMessage());
		      throw new ConfigCollectionException("CONFIG COLLECTION :: vCOPS API :: Error in Querying all the resources", e, ErrorCode.ERROR_CD_COLL_API_CALL);
		    }

	}
	
	public String getAdditionalCostDriver(UUID resourceID)
			throws ConfigCollectionException {

		  try
		    {
			// getAdditionalCosts takes no arguments, so resourceID is used only in the debug line
			// below.
			AdditionalCostDriver additionalCostDriver = super.getSuiteApiInternalClient(adapterSettings.getSuiteApiUserName(),
					adapterSettings.getSuiteApiPassword(), logger).costDriverClient().getAdditionalCosts();

			   logger.debug("DC ID : "+resourceID.toString()+" CD Additional TOTAL COST "+additionalCostDriver.getTotalCost());

		      return Double.toString(additionalCostDriver.getTotalCost().doubleValue());
		    }
		    catch (Exception e)
		    {
		      this.logger.error("CONFIG COLLECTION :: vCOPS API :: Error in Querying AdditionalCostDriver " + e.getMessage());
		      throw new ConfigCollectionException("CONFIG COLLECTION :: vCOPS API :: Error in Querying all the resources", e, ErrorCode.ERROR_CD_COLL_API_CALL);
		    }

	}
}
