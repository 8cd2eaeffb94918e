/*
 * Empty marker interface extended by OnErrorListener, OnSilentPush and OnSilentPushContent.
 */
package com.melvolin.fintech.listener;

public interface BaseUIListener {

}
