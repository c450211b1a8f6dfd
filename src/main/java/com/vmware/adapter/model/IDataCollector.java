package com.vmware.adapter.model;

/**
 * onCollect declares its own T, separate from the class's T.
 */
public interface IDataCollector<T> {
    /**
     * onCollect - Notify {@link IDataCollector} implementation to collect the data.
     *
     * @return The collected response.
     */
    <T> T onCollect(CollectorResponse response);
}
