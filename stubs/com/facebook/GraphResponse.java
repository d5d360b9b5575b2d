package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse: carries the error of a failed Graph request.
 */
public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
