/*
 * Holds the realm, nonce and opaque values parsed from an HTTP Digest challenge string, plus a
 * content type that is set separately. generateHeaderRequest fills the three Digest values, so it
 * must run before their getters return anything but null.
 */
package com.melvolin.fintech.model;

import com.melvolin.fintech.util.Log;

public class LoginRequestHeaders extends BaseModel {
    private String realm;
    private String nonce;
    private String opaque;
    private String contentType;

    public String getRealm() {
        return realm;
    }

    private void setRealm(String realm) {
        this.realm = realm;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getOpaque() {
        return opaque;
    }

    public void setOpaque(String opaque) {
        this.opaque = opaque;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Removes every occurrence of Digest followed by a space, then all spaces and double quotes.
     * It splits on commas and keeps the text after the first equals sign of each piece. For
     * example, Digest realm="a", nonce="b==" yields realm a and nonce b==. Pieces match by
     * substring, and realm is checked first, so a piece containing both words sets realm. A piece
     * with no equals sign stores the whole piece. Null input is logged and leaves earlier values
     * unchanged.
     */
    public void generateHeaderRequest(String value) {
        try {
            String stripped = value.replace("Digest ", "");
            stripped = stripped.replaceAll("[ \"]", "");
            String[] splitted = stripped.split(",");
            int equalsIndex;

            for (String detail : splitted) {
                if (detail.contains("realm")) {
                    equalsIndex = detail.indexOf("=");
                    setRealm(detail.substring(equalsIndex + 1));
                } else if (detail.contains("nonce")) {
                    equalsIndex = detail.indexOf("=");
                    setNonce(detail.substring(equalsIndex + 1));
                } else if (detail.contains("opaque")) {
                    equalsIndex = detail.indexOf("=");
                    setOpaque(detail.substring(equalsIndex + 1));
                }
            }
        } catch (Exception ex) {
            Log.e("Parsing headers", ex.getMessage());
        }
    }
}
