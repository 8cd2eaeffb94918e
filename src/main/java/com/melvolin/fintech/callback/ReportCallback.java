/*
 * Adds a no-argument empty-list signal to BaseCallback's list, error and session hooks.
 */
package com.melvolin.fintech.callback;

public interface ReportCallback<T> extends BaseCallback<T> {
    void onListEmpty();
}
