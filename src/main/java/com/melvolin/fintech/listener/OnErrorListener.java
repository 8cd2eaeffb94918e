/*
 * UI callback reporting a failure as a single integer error code.
 */
package com.melvolin.fintech.listener;

public interface OnErrorListener extends BaseUIListener {

    void onError(int errorCode);

}
