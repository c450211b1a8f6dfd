package com.vmware.adapter.handlers;

import com.vmware.adapter.handlers.inventory.InventoryQueryHandler;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;

/**
 * Class to handle all the Assets Queries to/from SUITE-API
 */
public class AssetsQueryHandler {
    private final LoggerUtils logger;
    private final CHAdapterSettings adapterSettings;
    private static int count = 1;

    /**
     * Constructor method for the AssetsQueryHandler
     * @param adapterSettings
     */
    public AssetsQueryHandler(CHAdapterSettings adapterSettings) {
        this.adapterSettings = adapterSettings;
        // The logger is created for InventoryQueryHandler.class, so lines logged from here appear
        // under that class name.
        this.logger =  LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), InventoryQueryHandler.class);
        logger.info("Initialized AssetsQueryHandler Successfully!");
    }
}
