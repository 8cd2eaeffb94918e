/*
 * Serializable wrapper around a list of ListServiceResponse.Service entries. It stores and returns
 * the caller's list reference and is null until setItems is called.
 */
package com.melvolin.fintech.model;

import com.melvolin.fintech.network.response.ListServiceResponse;

import java.util.ArrayList;

public class MenuItem extends BaseModel
{
    private ArrayList<ListServiceResponse.Service> items;

    public ArrayList<ListServiceResponse.Service> getItems() {
        return items;
    }

    public void setItems(ArrayList<ListServiceResponse.Service> items) {
        this.items = items;
    }
}
