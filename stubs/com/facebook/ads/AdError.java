/*
 * Stand-in for the Facebook Audience Network ad SDK's load error (ads are not rebuilt): the error
 * codes the app checks, with the code and message of one error.
 */
package com.facebook.ads;

/**
 * An immutable holder for one error's code and message.
 */
public class AdError {

    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
