/*
 * Dispatches metric collection for one vCenter and passes vCenter discovery to a MetricsExecutor.
 * Cost collection runs five executors in a fixed order: datacenter, datastore, cluster, host, then
 * VM cost. Usage collection runs only the VM stats executor. Each executor returns a boolean, and
 * validateResult turns false into a MetricsCollectionException that skips the remaining steps.
 * Failures are logged and rethrown to the caller as MetricsCollectionException.
 */
package com.vmware.adapter.handlers.metrics;

import com.vmware.adapter.exception.ErrorCode;
import com.vmware.adapter.exception.MetricsCollectionException;
import com.vmware.adapter.model.metrics.MetricCollectionType;
import com.vmware.adapter.util.CHAdapterSettings;
import com.vmware.adapter.util.LoggerUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Metrics handler is the core class of metrics collection It is responsible for
 * initiating the specific metric executor class
 */
public class MetricsHandler {

    private final LoggerUtils logger;
    private final CHAdapterSettings adapterSettings;

    private static int count = 1;
    /**
     * Used only for vCenter discovery; the per-resource executors are created anew for each
     * collection run.
     */
    private MetricsExecutor executor;

    public MetricsHandler(CHAdapterSettings adapterSettings) {
        this.adapterSettings = adapterSettings;
        logger = LoggerUtils.newInstance(adapterSettings.getAdapterLoggerFactory(), MetricsHandler.class);
        this.executor = new MetricsExecutor(adapterSettings);
    }

    /**
     * Make calls to vrops to get the vcenter ID's
     *
     * @return List of Vcenter ID's
     * @throws MetricsCollectionException
     */
    public List<UUID> collectVcenterMetrics() throws MetricsCollectionException {
        return executor.collectVcenter();
    }

    /**
     * Collects the cost or usage metrics of the given vCenter, depending on the collection type
     *
     * @throws MetricsCollectionException
     */
    public void collectAllMetrics(String vCenterID, MetricCollectionType type) throws MetricsCollectionException {
        // A type other than COSTS or SERVER_USAGE_STATS is only logged and nothing is collected; a
        // null type throws NullPointerException from equals.
        if (type.equals(MetricCollectionType.COSTS)) {
            collectAllCostMetrics(vCenterID);
        } else if (type.equals(MetricCollectionType.SERVER_USAGE_STATS)) {
            collectAllStatsMetrics(vCenterID);
        } else {
            logger.error("METRICS COLLECTION :: Invalid type of Metric Collection! ");
        }
    }

    /**
     * Cost metrics collection for the vCenter: datacenters, datastores, clusters, hosts and VMs
     *
     * @param vCenterID
     */
    private void collectAllCostMetrics(String vCenterID) throws MetricsCollectionException {
        try {
            logger.info("");
            logger.info("*************************");
            logger.info("METRICS COLLECTION :: METRICS HANDLER :: COST :: Started at : " + new Date(System.currentTimeMillis()));
            logger.info("#########################");
            boolean metricCollectionFlag = true;
            logger.info("METRICS COLLECTION :: COST :: starting Datacenter collection for vCenter: " + vCenterID);
            // Each executor is built fresh, so state it keeps, such as the host id set, does not
            // carry over from one run to the next.
            metricCollectionFlag = new DCMetricExecutor(adapterSettings).executeDCMetricsCollection(vCenterID);
            // A false result here throws, which skips the datastore, cluster, host and VM steps
            // for this vCenter.
            validateResult(metricCollectionFlag);
            logger.info("#########################");
            logger.info("METRICS COLLECTION :: COST :: starting DS collection for vCenter: " + vCenterID);
            metricCollectionFlag = new DatastoreMetricExecutor(adapterSettings).executeDSMetricsCollection(vCenterID);
            validateResult(metricCollectionFlag);
            logger.info("#########################");
            logger.info("METRICS COLLECTION :: COST :: starting CLUSTER collection for vCenter: " + vCenterID);
            metricCollectionFlag = new ClusterMetricExecutor(adapterSettings).executeCLusterMetricsCollection(vCenterID);
            validateResult(metricCollectionFlag);
            logger.info("#########################");
            logger.info("METRICS COLLECTION :: COST :: starting Host collection for vCenter: " + vCenterID);
            // The host executor catches its own failures and returns false, so its failures reach
            // this point as ERROR_METRIC_COLL rather than with their original code.
            metricCollectionFlag = new HostMetricExecutor(adapterSettings).executeHostMetricsCollection(vCenterID);
            validateResult(metricCollectionFlag);
            logger.info("#########################");
            logger.info("METRICS COLLECTION :: COST :: starting VM collection for vCenter: " + vCenterID);
            metricCollectionFlag = new ServerCostExecutor(adapterSettings).executeServerMetricCollection(vCenterID);
            validateResult(metricCollectionFlag);
            logger.info("METRICS COLLECTION :: METRICS HANDLER :: COST :: Completed at : " + new Date(System.currentTimeMillis()));
            logger.info("*************************");
        }catch (MetricsCollectionException ex1){
            logger.error("METRICS COLLECTION :: METRICS HANDLER :: COST :: Failed at : " + new Date(System.currentTimeMillis()));
            logger.error(
                    "METRICS COLLECTION :: METRICS HANDLER :: COST :: Error in collectAllMetrics for the vCenter ID : " + vCenterID +
                            " , hence skipping the collection for other resource types : " + ex1.getMessage() + " with code: " + ex1.getCode().getValue());
            logger.info("*************************");
            // Wraps the exception in a new one with the same message and code, so callers see the
            // executor's code.
            throw new MetricsCollectionException(ex1.getMessage(), ex1, ex1.getCode());
        }catch (Exception ex) {
            logger.error("METRICS COLLECTION :: METRICS HANDLER :: COST :: Failed at : " + new Date(System.currentTimeMillis()));
            logger.info("*************************");
            // Any other exception becomes ERROR_METRIC_COLL, and a null message is replaced by a
            // fixed text so the new exception always has one.
            throw new MetricsCollectionException((ex.getMessage() == null) ? "Null Pointer exception" : ex.getMessage(), ex, ErrorCode.ERROR_METRIC_COLL);
        }
    }

    /**
     * Usage stats collection for the VMs of the vCenter
     *
     * @param vCenterID
     */
    private void collectAllStatsMetrics(String vCenterID) throws MetricsCollectionException {
        try {
            logger.info("");
            logger.info("*************************");
            logger.info("METRICS COLLECTION :: METRICS HANDLER :: STATS :: Started at : " + new Date(System.currentTimeMillis()));
            logger.info("#########################");
            boolean metricCollectionFlag = true;
            logger.info("METRICS COLLECTION :: STATS :: starting VM collection for vCenter: " + vCenterID);
            // Usage collection covers only VMs; the datacenter, datastore, cluster and host steps
            // run only for cost collection.
            metricCollectionFlag = new ServerStatsExecutor(adapterSettings).executeServerMetricCollection(vCenterID);
            validateResult(metricCollectionFlag);
            logger.info("METRICS COLLECTION :: STATS :: METRICS HANDLER :: Completed at : " + new Date(System.currentTimeMillis()));
            logger.info("*************************");
        }catch (MetricsCollectionException ex1){
            logger.error("METRICS COLLECTION :: METRICS HANDLER :: STATS :: Failed at : " + new Date(System.currentTimeMillis()));
            logger.error(
                    "METRICS COLLECTION :: METRICS HANDLER :: STATS :: Error in collectAllMetrics for the vCenter ID : " + vCenterID +
                            " , hence skipping the collection for other resource types : " + ex1.getMessage() + " with code: " + ex1.getCode().getValue());
            logger.info("*************************");
            throw new MetricsCollectionException(ex1.getMessage(), ex1, ex1.getCode());
        }catch (Exception ex) {
            logger.error("METRICS COLLECTION :: METRICS HANDLER :: STATS :: Failed at : " + new Date(System.currentTimeMillis()));
            logger.info("*************************");
            throw new MetricsCollectionException((ex.getMessage() == null) ? "Null Pointer exception" : ex.getMessage(), ex, ErrorCode.ERROR_METRIC_COLL);
        }
    }

    /**
     * Turns an executor's false result into an exception, so the rest of the calling try block is
     * skipped and the catch blocks log and rethrow it.
     */
    private void validateResult(boolean metricCollectionFlag) throws MetricsCollectionException {
        if(!metricCollectionFlag)
            throw new MetricsCollectionException("Error in Metric Collection : " , ErrorCode.ERROR_METRIC_COLL);
    }
}
