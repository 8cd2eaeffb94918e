/*
 * Describes one endpoint (item id and type, url, method and a use_session value). Gson fills it
 * from JSON, and HistoryResponse uses it for its first, next and previous page links.
 */
package com.melvolin.fintech.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EndpointResponse extends BaseContent{
    @SerializedName("item_id")
    @Expose
    public String itemId;
    @SerializedName("item_type")
    @Expose
    public String itemType;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("method")
    @Expose
    public String method;
    @SerializedName("use_session")
    @Expose
    public String useSession;

    /**
     * With a no-arg constructor, Gson creates instances through it. The five-argument constructor
     * lets code build an endpoint directly. useSession is a String, not a boolean, so it must be
     * compared as text.
     */
    public EndpointResponse(){}
    public EndpointResponse(String itemId, String itemType, String url, String method, String useSession) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.url = url;
        this.method = method;
        this.useSession = useSession;
    }
}
