package com.android.vending.billing.util;

/**
 * The outcome of a billing operation: the billing service's response code (0 for success), or one
 * of IabHelper's own negative codes, with a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isFailure() {
        return response != 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
