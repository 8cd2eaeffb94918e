/*
 * Connection-status callbacks, each carrying a device string or error message.
 */
package com.melvolin.fintech.listener;

public interface PrinterStateListener {
    void onDeviceConnecting(String foundDevice);

    void onConnected(String connectedDevice);

    void onDeviceNotConnected(String error);
}
