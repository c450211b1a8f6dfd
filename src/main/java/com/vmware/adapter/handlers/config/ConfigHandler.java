/*
 * Entry point for config collection: collectVcenterConfig delegates the vCenter lookup to
 * ConfigExecutor, and collectAllConfig runs the datacenter cost-driver collection for one vCenter
 * between start and finish log banners. In both cases failures reach the caller as
 * ConfigCollectionException, and collectAllConfig keeps the original code when there is one.
 */
package com.vmware.adapter.handlers.config;

import com.vmware.adapter.exception.ConfigCollectionException;
import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

/**
 * Class will have methods to collect all config related data
 */
public class ConfigHandler {
    private final LoggerUtils logger;
    private final CHAdapterSettings adapterSettings;
    private static int count = 1;
    private ConfigExecutor executor;

    /**
     * Constructor method for the ConfigHandler
     * @param adapterSettings
     */
    public ConfigHandler(CHAdapterSettings adapterSettings) {
        this.adapterSettings = adapterSettings;
        this.logger =  LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), ConfigHandler.class);
        // One executor is created per handler and reused by every collectVcenterConfig call.
        executor = new ConfigExecutor(adapterSettings);
    }

    /**
     * Collecting the vCenter configuration
     * @return
     */
    public Map<UUID,String> collectVcenterConfig() throws ConfigCollectionException {
        return executor.collectVcenter();
    }

    /**
     * Method to collect all the config for the VCenter
     * @param vCenterID
     * @param vCenterName
     */
    public void collectAllConfig(String vCenterID, String vCenterName) throws ConfigCollectionException {
        try {
            logger.info("");
            logger.info("*************************");
            logger.info("CONFIG COLLECTION :: CONFIG HANDLER :: Started at : "+new Date(System.currentTimeMillis()));
            logger.info("#########################");

            logger.info("CONFIG COLLECTION :: starting Datacenter collection for vCenter: " + vCenterID);
            // A new DCCostDriverExecutor is built for each call from the vCenter name and ID given
            // here.
            new DCCostDriverExecutor(adapterSettings,vCenterName,vCenterID).executeDCCostdriverCollection();

            logger.info("CONFIG COLLECTION :: CONFIG HANDLER :: Completed at : "+new Date(System.currentTimeMillis()));
            logger.info("*************************");
        }catch (ConfigCollectionException e){
            // A ConfigCollectionException is logged and wrapped in a new one with the same message
            // and code and the original as cause, so callers still see the specific code.
            logger.error("CONFIG COLLECTION :: CONFIG HANDLER :: Error in collectAllConfig for the vCenter ID : " + vCenterID + " , hence skipping the collection for other resource types : " + e.getMessage() + " with code: " +  e.getCode().getValue());
            logger.error("CONFIG COLLECTION :: CONFIG HANDLER :: Failed at : "+new Date(System.currentTimeMillis()));
            logger.info("*************************");

            throw new ConfigCollectionException(e.getMessage(),e,e.getCode());
        }catch (Exception e){
            logger.error("CONFIG COLLECTION :: CONFIG HANDLER :: DCCostDriverExecutor()  Error -> " + e.getMessage());
            // Any other exception is wrapped with the general ERROR_CD_COLL code; a null message,
            // as a NullPointerException often has, becomes fixed text instead.
            throw new ConfigCollectionException((e.getMessage() == null)?"Null Pointer exception":e.getMessage(), e, ErrorCode.ERROR_CD_COLL);
        }
    }
}
