/*
 * Builds one collector per CollectionType value. Each collector gets a fresh DataCollectorState,
 * read from the caches by a DataCollectorStateHandler created once with the same settings.
 * getCollectors() walks the enum in declaration order and maps each value through a switch to the
 * matching collector class. A value the switch does not handle is logged, and it becomes a null
 * element of the returned list.
 */
package com.vmware.adapter.collection;

import com.vmware.adapter.collection.assets.InventoryCollector;
import com.vmware.adapter.collection.config.ConfigCollector;
import com.vmware.adapter.collection.metrics.CostCollector;
import com.vmware.adapter.collection.metrics.StatsCollector;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.DataCollectorState;
import com.vmware.adapter.model.IDataCollector;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Data;

@Data
public class DataCollectorFactory {
    
    private LoggerUtils logger;
    private CHAdapterSettings adapterSettings;
    private DataCollectorStateHandler dataCollectorStateHandler;

    public DataCollectorFactory(final CHAdapterSettings adapterSettings) {
        this.adapterSettings = adapterSettings;
        this.logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), DataCollectorFactory.class);
        this.dataCollectorStateHandler = new DataCollectorStateHandler(adapterSettings);
    }
    
    /**
     * Each call builds a new collector and a new state, so repeated calls give independent objects
     * whose state reflects the caches at that moment.
     */
    private IDataCollector getCollectors(final CollectionType processorType) {
        
        switch(processorType) {
        case INVENTORY_COLLECTION:
            return getInventoryCollector();
        case METRICS_COST_COLLECTION:
            return getMetricsCostCollector();
        case METRICS_STATS_COLLECTION:
            return getMetricsStatsCollector();
        case COST_DRIVER_COLLECTION:
            return getConfigCollector();
        default:
            this.logger.warn("Unknown processorType, so ignoring it : " + processorType);
        }
        
        // Reached only from the default branch, since every handled case returns its collector
        // directly.
        return null;
    }

    private IDataCollector getInventoryCollector() {
        final DataCollectorState dataCollectionConfig = this.dataCollectorStateHandler.getDataCollectionConfig(CollectionType.INVENTORY_COLLECTION);
        final InventoryCollector collector = new InventoryCollector(dataCollectionConfig,this.adapterSettings);
        return collector;
    }

    private IDataCollector getMetricsCostCollector() {
        final DataCollectorState dataCollectionConfig = this.dataCollectorStateHandler.getDataCollectionConfig(CollectionType.METRICS_COST_COLLECTION);
        final CostCollector collector = new CostCollector(dataCollectionConfig,this.adapterSettings);
        return collector;
    }

    private IDataCollector getMetricsStatsCollector() {
        final DataCollectorState dataCollectionConfig = this.dataCollectorStateHandler.getDataCollectionConfig(CollectionType.METRICS_STATS_COLLECTION);
        final StatsCollector collector = new StatsCollector(dataCollectionConfig,this.adapterSettings);
        return collector;
    }

    private IDataCollector getConfigCollector() {
        // COST_DRIVER_COLLECTION maps to ConfigCollector, and its state comes from the config
        // cache through the handler.
        final DataCollectorState dataCollectionConfig = this.dataCollectorStateHandler.getDataCollectionConfig(CollectionType.COST_DRIVER_COLLECTION);
        final ConfigCollector collector = new ConfigCollector(dataCollectionConfig,adapterSettings);
        return collector;
    }

    /**
     * The list has one entry per enum constant, including null for any constant the switch skips.
     * Whether a collector should run is carried by the trigger flag in its state; a collector is
     * never left out of the list for that reason.
     */
    public List<IDataCollector> getCollectors() {
        return Stream.of(CollectionType.values()).map(collectionType -> getCollectors(collectionType))
                .collect(Collectors.toList());
    }
}
