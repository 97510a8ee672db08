package com.wellalix;

/**
 * The CDR web API's JSON reply.
 */
public class CDRAPIResponse {

    private int code;
    private String message;

    @Override
    public String toString() {
        return "CDRAPIResponse{code=" + code + ", message=" + message + "}";
    }
}
