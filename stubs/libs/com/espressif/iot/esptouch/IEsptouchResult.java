// Part of the Espressif esptouch stand-in (see EsptouchTask): how one run ended.
package com.espressif.iot.esptouch;

/**
 * Unlike esptouch's result, there is no getBssid or getInetAddress.
 */
public interface IEsptouchResult {
    boolean isSuc();

    boolean isCancelled();
}
