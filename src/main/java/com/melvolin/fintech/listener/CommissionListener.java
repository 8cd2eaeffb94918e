/*
 * Item-click callback plus an onLoadMore request for further items.
 */
package com.melvolin.fintech.listener;

public interface CommissionListener extends OnItemClickListener{
    void onLoadMore();
}
