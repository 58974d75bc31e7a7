/*
 * Stand-in for the in-app billing helper's IabResult (org.bramerel.util), which no package registry
 * serves: a response code and its message. See IabHelper.
 */
package org.bramerel.util;

public class IabResult {

    int response;
    String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
