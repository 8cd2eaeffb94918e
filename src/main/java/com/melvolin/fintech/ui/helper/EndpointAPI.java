/*
 * Describes one remote call (the kind of content it serves, its URL, a method code and whether a
 * session is used) and converts that description to and from a JSON object. parse reads the keys
 * type_item, url, method and use_session, turning the type text through TypeContent and the method
 * text into GET or POST; toJson writes the same four keys back. Every field is of a serializable
 * type, as the Serializable interface requires.
 */
package com.melvolin.fintech.ui.helper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EndpointAPI implements Serializable
{
    private TypeContent typeContent;
    private String url;
    private boolean useSession;
    private int method;
    public static final int GET = 1;
    public static final int POST = 2;

    public EndpointAPI(TypeContent typeContent, String url, int method, boolean useSession)
    {
        this.typeContent = typeContent;
        this.url = url;
        this.method = method;
        this.useSession = useSession;
    }

    public TypeContent getTypeContent() {
        return typeContent;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public boolean isUseSession() {
        return useSession;
    }

    public static EndpointAPI parse(JSONObject jsonObject) throws JSONException
    {
        // getString and getBoolean throw JSONException when a key is absent, so all four keys are
        // required.
        String type = jsonObject.getString("type_item");
        String url = jsonObject.getString("url");
        String method = jsonObject.getString("method");
        boolean useSession = jsonObject.getBoolean("use_session");

        // An unknown type string yields a null typeContent rather than an error.
        TypeContent typeContent = TypeContent.getTypeContent(type);
        // Any text other than POST, in any case, becomes GET; "put" maps to GET.
        int finalMethod = method.equalsIgnoreCase("POST") ? POST : GET;
        return new EndpointAPI(typeContent, url, finalMethod, useSession);
    }

    public static JSONObject toJson (EndpointAPI endpointAPI)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type_item", TypeContent.getString(endpointAPI.getTypeContent()));
            jsonObject.put("url", endpointAPI.getUrl());
            // Any method code other than GET is written out as POST.
            jsonObject.put("method", endpointAPI.getMethod() == GET ? "GET" : "POST");
            jsonObject.put("use_session", endpointAPI.isUseSession());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return jsonObject;
    }
}
