/*
 * Computes the digest response once, in the constructor, from the server's challenge and the
 * user's credentials. It keeps the challenge's realm, nonce, opaque and content type beside it for
 * the caller to copy into request headers. The getters only read the stored fields.
 */
package com.melvolin.fintech.model;

import com.melvolin.fintech.util.DigestUtil;

/**
 * The values of the Digest Authorization header for the second sign-in request: the server's
 * challenge with the user name, the request URI and the RFC 2069 response
 * MD5(MD5(username:realm:password):nonce:MD5(method:uri)).
 */
public class LoginHeaders {
    private final String username;
    private final String realm;
    private final String nonce;
    private final String uri;
    private final String response;
    private final String opaque;
    private final String contentType;

    public LoginHeaders(LoginRequestHeaders challenge, String username, String password, String method, String uri) {
        this.username = username;
        this.realm = challenge.getRealm();
        this.nonce = challenge.getNonce();
        this.opaque = challenge.getOpaque();
        this.contentType = challenge.getContentType();
        this.uri = uri;
        // Reads this.realm and this.nonce, so the challenge fields must be assigned above first; a
        // null realm puts the text "null" into the hashed string.
        String ha1 = DigestUtil.generateMD5(username + ":" + realm + ":" + password);
        String ha2 = DigestUtil.generateMD5(method + ":" + uri);
        this.response = DigestUtil.generateMD5(ha1 + ":" + nonce + ":" + ha2);
    }

    public String getUsername() {
        return username;
    }

    public String getRealm() {
        return realm;
    }

    public String getNonce() {
        return nonce;
    }

    public String getUri() {
        return uri;
    }

    public String getResponse() {
        return response;
    }

    public String getOpaque() {
        return opaque;
    }

    public String getContentType() {
        return contentType;
    }
}
