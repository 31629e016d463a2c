package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

/**
 * Host App auth header info - DTO
 */

public class HostAppAuthHeaderInfo {
    /**
     * Carries a password in a public field; keep it out of logs and toString output.
     */
    @Expose
    public String password;
    @Expose
    public Long userId;
    @Expose
    public Integer resultCode;

    /**
     * Constructor for DTO creation
     * @param password password
     * @param userId user id
     * @param resultCode result code
     */
    public HostAppAuthHeaderInfo(String password, Long userId, Integer resultCode) {
        // Stores the values as given, with no validation.
        this.password = password;
        this.userId = userId;
        this.resultCode = resultCode;
    }

    // Getter Methods
    public String getPassword() {
        return password;
    }

    public Integer getResultCode() {
        return resultCode;
    }

    public Long getUserId() {
        return userId;
    }
}
