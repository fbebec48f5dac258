/*
 * Plain holder for one upload credit's session id and token; both stay null until set.
 */
package com.jalnelia.upload.model;

/**
 * Upload credit from the credit proxy: the session and token every chunk request carries. It is
 * sent back whole as "credit" when fetching.
 */
public class CAData {
    private String session_id;
    private String token;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
