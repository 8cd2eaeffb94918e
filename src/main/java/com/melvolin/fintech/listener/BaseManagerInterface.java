/*
 * Empty marker interface; OnCloseListener, OnInitializedListener and OnLoadListener extend it.
 */
package com.melvolin.fintech.listener;

public interface BaseManagerInterface {

}
