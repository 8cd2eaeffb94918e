/*
 * Manager-level callback carrying a single no-argument initialization notice.
 */
package com.melvolin.fintech.listener;

public interface OnInitializedListener extends BaseManagerInterface {
    void onInitialized();
}
