// Part of the Espressif esptouch stand-in (see EsptouchTask).
package com.espressif.iot.esptouch;

import java.util.List;

/**
 * Unlike esptouch's task, there is no executeForResult or isCancelled.
 */
public interface IEsptouchTask {
    /** Blocks until the run ends; the list is never empty. */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
