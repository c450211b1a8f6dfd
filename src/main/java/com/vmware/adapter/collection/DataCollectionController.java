/*
 * Picks the collectors that are due at the current collection time and runs each one's onCollect
 * in parallel on a fixed thread pool created for that call. getScheduledCollectors asks the
 * factory for collectors and drops nulls and those whose state fails isCollectionScheduled, which
 * delegates to shouldDataCollectionRun. Every collector is handed the same CollectorResponse. The
 * returned future completes with that object once all collectors finish, and then the pool is shut
 * down. Whether a type runs depends on the hour of the adapter's collection start time, per-type
 * config properties and whether first-time collection has completed.
 */
package com.vmware.adapter.collection;

import com.vmware.adapter.config.CHAdapterConfigLoader;
import com.vmware.adapter.model.CollectionType;
import com.vmware.adapter.model.CollectorResponse;
import com.vmware.adapter.model.DataCollectorState;
import com.vmware.adapter.model.IDataCollectionController;
import com.vmware.adapter.model.IDataCollector;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.Constants;
import com.vmware.adapter.util.CustomThreadFactory;
import com.vmware.adapter.util.LoggerUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import lombok.Data;

import org.joda.time.DateTime;

/**
 * This class gets all the dataCollector objects and schedule collection
 * based on current Time
 */
@Data
public class DataCollectionController implements IDataCollectionController {
	private final LoggerUtils logger;
	private final CHAdapterSettings adapterSettings;
	private DataCollectorFactory dataCollectorFactory;

	/**
	 * Constructor to initiate default variables
	 * @param adapterSettings
	 */
	public DataCollectionController(CHAdapterSettings adapterSettings) {
		this.adapterSettings = adapterSettings;
		this.logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(),
				DataCollectionController.class);
		this.dataCollectorFactory = new DataCollectorFactory(this.adapterSettings);
		logger.info("onCollect() :: Initialized DataCollectionController! ");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CompletableFuture<CollectorResponse> triggerDataCollection() {
		logger.info("onCollect() :: Invoked Scheduler to start the specific Type of collection! ");
		logger.info("onCollect() :: thread pool size : " + CHAdapterConfigLoader.getInstance().getProperty("thread.pool.size", Constants.THREAD_POOL_SIZE_DEFAULT_VALUE));
		CollectorResponse dataResponse = CollectorResponse.newInstance();
		// A new pool is created on every call, sized from thread.pool.size. It is shut down only
		// through the whenComplete step below.
		CustomThreadFactory threadFactory = new CustomThreadFactory("CH_HYBRID");
		// Thread pool for CH Adapter, sized by the thread.pool.size config property.
		ExecutorService executorService = Executors.newFixedThreadPool(CHAdapterConfigLoader.getInstance().getProperty("thread.pool.size", Constants.THREAD_POOL_SIZE_DEFAULT_VALUE), threadFactory);
		/* Filter to get the scheduled(from adapter collection schedule)*/
		List<CompletableFuture<Object>> scheduledCollectorFutures = getScheduledCollectors().stream()
				.map(collector -> CompletableFuture
						/* For each collector onCollect() function will be invoked using supplyAsync*/
				.supplyAsync(() -> collector.onCollect(dataResponse), executorService))
				.collect(Collectors.toList());
		logger.info("onCollect() :: Number of collectors scheduled " + scheduledCollectorFutures.size());
		// With no collectors, allOf of an empty array completes at once, so the caller gets the
		// empty response and the pool is shut down immediately.
		if(scheduledCollectorFutures.size() == 0) {
			logger.info("onCollect() :: No Job to run at this time!");
		}
		/* Control to be returned only after all the collectors are done with their data collection.*/
		return CompletableFuture.allOf(scheduledCollectorFutures.toArray(new CompletableFuture[scheduledCollectorFutures.size()]))
				.thenApply(response -> dataResponse)
				/* Shuts down the executor pool*/
				.whenComplete((r,t) -> {executorService.shutdown();});
	}

	/**
	 * Function to check if specific collection type is scheduled
	 * @param processor
	 * @return
	 */
	private boolean isCollectionScheduled(IDataCollector processor) {
		// The cast throws for any IDataCollector that is not a DataCollector. That exception is
		// caught below, and the collector is treated as not scheduled, as is a null state.
		try {
			/* Get the state of the data collector*/
			DataCollectorState dataCollectorState = ((DataCollector) processor).getDataCollectorState();

			if (dataCollectorState == null) {
				logger.error("onCollect() :: Ignoring data collector, state should not be null");
				return false;
			}
			logger.debug("validating " + dataCollectorState + "collector state");
			return shouldDataCollectionRun(dataCollectorState);
		} catch (Exception e) {
			logger.error("onCollect() :: Failed to get the iprocessor Obj " + e.getMessage());
		}
		return false;

	}

	/**
	 * Filters the Collectors based on the current data collection time and scheduled Collection time
	 * from Config and adapter Cycle
	 *
	 * @return
	 */
	private List<IDataCollector> getScheduledCollectors() {
		List<IDataCollector> collectors = null;
		try {
			// A thrown exception, or a null or empty list from the factory, yields an empty list,
			// so triggerDataCollection then schedules nothing.
			collectors = dataCollectorFactory.getCollectors();
			logger.info("onCollect() :: No of collector: " + collectors.size());
		} catch (Exception e) {
			logger.error("onCollect() :: error in getScheduledCollectors : " + e.getMessage());
		}
		if (collectors == null || collectors.isEmpty()) {
			logger.warn("onCollect() :: No collectors are registered so ignoring data collection for this schedule");
			return Collections.emptyList();
		}
		// Null entries are skipped before the state check so isCollectionScheduled never receives
		// null.
		return collectors.stream().filter(collector -> (collector != null && isCollectionScheduled(collector)))
				.collect(Collectors.toList());
	}

	/**
	 * Validate if a specific type of collection should run following schedule or not
	 * @param dataCollectorState
	 * @return
	 */
	@Override
	public boolean shouldDataCollectionRun(DataCollectorState dataCollectorState) {
		// Only the hour of the collection start time decides the result, read in the JVM default
		// time zone. The properties named as intervals are compared as an hour of day, not used as
		// a period.
		DateTime currentMonthDateTime = new DateTime(adapterSettings.getCollectionStartTime());
		int hourOfDay = currentMonthDateTime.hourOfDay().get();
		int minutesOfDay = currentMonthDateTime.minuteOfHour().get();
		int hourInterval = CHAdapterConfigLoader.getInstance().getProperty("inventory.data.collection.schedule.interval", 12);


		logger.info("Current VROPS Time: " + hourOfDay + ":" + minutesOfDay);

		boolean scheduleCollection = (dataCollectorState.getEndTime() == 0L || hourOfDay%hourInterval == 0);
		//Check if Collection has to be triggered

		if (dataCollectorState.isTriggerNextCollection() && dataCollectorState.getCollectionType().equals(CollectionType.INVENTORY_COLLECTION)) {
			if(!adapterSettings.isFirstTimeCollectionCompleted()) {
				logger.info("onCollect() :: First time collection triggering Inventory Only!");
				return true;
			} else {
				if (hourOfDay == CHAdapterConfigLoader.getInstance().getProperty("inventory.data.collection.schedule.interval", 12)) {
					logger.info("onCollect() :: Collector scheduled for the type : " + dataCollectorState.getCollectionType() + " , will be triggered as a separate thread by thread Group : " + "CH_HYBRID");
					return true;
				} else {
					logger.info("Returning false for type Inventory Collection");
					return false;
				}
			}

		} else if (dataCollectorState.isTriggerNextCollection() && dataCollectorState.getCollectionType().equals(CollectionType.METRICS_COST_COLLECTION)) {
			// Cost metrics never run before first-time collection is complete. With the default of
			// 16, only a start time between 16:00 and 16:59 qualifies.
			if(hourOfDay == CHAdapterConfigLoader.getInstance().getProperty("metrics.cost.data.collection.schedule.interval", 16) && adapterSettings.isFirstTimeCollectionCompleted()) {
				logger.info("onCollect() :: Collector scheduled for the type : " + dataCollectorState.getCollectionType() + " , will be triggered as a separate thread by thread Group : " + "CH_HYBRID");
				return true;
			} else {
				logger.info("Returning false for Cost Metrics Collection");
				return false;
			}
		} else if (dataCollectorState.isTriggerNextCollection() && dataCollectorState.getCollectionType().equals(CollectionType.COST_DRIVER_COLLECTION)) {
			// Cost-driver collection needs all four conditions: the config flag must be exactly
			// the string "true", the settings flag must be enabled, the hour must equal
			// config.data.collection.schedule.interval (default 21), and first-time collection
			// must be complete.
			if(
					CHAdapterConfigLoader.getInstance().getProperty("config.data.collection.enable.costdriver", "true").equals("true")
					&& adapterSettings.isEnableCostDriverCollection() 
					&& hourOfDay == CHAdapterConfigLoader.getInstance().getProperty("config.data.collection.schedule.interval", 21)
					&& adapterSettings.isFirstTimeCollectionCompleted()
			) {
				logger.info("onCollect() :: Collector scheduled for the type : " + dataCollectorState.getCollectionType() + " , will be triggered as a separate thread by thread Group : " + "CH_HYBRID");
				return true;
			} else {
				logger.info("Returning false for Config Collection");
				return false;
			}
		} else if (dataCollectorState.isTriggerNextCollection() && dataCollectorState.getCollectionType().equals(CollectionType.METRICS_STATS_COLLECTION)) {
			// Usage stats need metrics.data.collection.enable.usage to be exactly "true" and the
			// hour to match metrics.stats.data.collection.schedule.interval (default 18), and they
			// also run only after first-time collection.
			if(
					CHAdapterConfigLoader.getInstance().getProperty("metrics.data.collection.enable.usage", "true").equals("true")
					&& hourOfDay == CHAdapterConfigLoader.getInstance().getProperty("metrics.stats.data.collection.schedule.interval", 18)
				   && adapterSettings.isFirstTimeCollectionCompleted()
			) {
				logger.info("onCollect() :: Collector scheduled for the type : "+ dataCollectorState.getCollectionType() + " , will be triggered as a separate thread by thread Group : " + "CH_HYBRID");
				return true;
			} else {
				logger.info("Returning false for Stats Metrics Collection");
				return false;
			}
		}
		// Reached when isTriggerNextCollection is false or the type is none of the four handled
		// above, so such collectors never run.
		return false;
	}
}
