/*
 * Public-field pair of a printer device name and its MAC address.
 */
package com.melvolin.fintech.model;

public class PrinterItemModel extends BaseModel {

    public String deviceName;
    public String macAddress;

}
