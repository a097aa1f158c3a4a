/*
 * Carries a billing response code with its message; IabException exposes one through getResult.
 */
package com.ixrefen.wea.widget.channel.weather.commongift.purchaseLib;

/**
 * The outcome of a billing operation: its response code and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }
}
