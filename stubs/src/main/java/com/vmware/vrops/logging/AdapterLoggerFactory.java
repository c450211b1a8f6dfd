// Stand-in for the host's logger factory: hands out a Log4j 2 logger per class.
package com.vmware.vrops.logging;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdapterLoggerFactory {

    public Logger getLogger(Class<?> type) {
        return LogManager.getLogger(type);
    }
}
