/*
 * Listener with only a T success and a Throwable failure, and no session-invalidation hook.
 */
package com.melvolin.fintech.callback;

public interface UploadPhotoCallback<T> {
    void onError(Throwable t);

    void onSuccess(T data);
}
