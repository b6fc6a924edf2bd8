/*
 * Lets a pushed notification make a data center fetch the bars from a given trade time on.
 */
package com.nortevio.chart.dataCenter;

import org.joda.time.DateTime;

/**
 * A data center that can fetch a server-computed index again when a signal for it is pushed.
 */
public interface QkDataCenterInterface {
    void fetchQkDataForNotification(DateTime tradeDateNext);
}
