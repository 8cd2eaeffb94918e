/*
 * Manager-level callback with a single no-argument onClose notification.
 */
package com.melvolin.fintech.listener;

public interface OnCloseListener extends BaseManagerInterface {
    void onClose();
}
