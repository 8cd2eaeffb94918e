/*
 * Manager-level callback with a single no-argument onLoad notification.
 */
package com.melvolin.fintech.listener;

public interface OnLoadListener extends BaseManagerInterface {
    void onLoad();
}
