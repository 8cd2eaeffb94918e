/*
 * ProfileCallback with one extra no-argument hook, onInvalidAgent.
 */
package com.melvolin.fintech.callback;

public interface SignUpProfileCallback extends ProfileCallback {
    void onInvalidAgent();
}
