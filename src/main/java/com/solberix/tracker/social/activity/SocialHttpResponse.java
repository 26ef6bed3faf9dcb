package com.solberix.tracker.social.activity;

import java.util.Map;

import org.json.JSONArray;

/**
 * Class to store the http response
 * object
 *
 *
 */
public class SocialHttpResponse {
    /**
     * Status is the HTTP code, or 500 when the request type was unknown or the connection failed.
     * Token, body and array stay null unless the code was 200 or 201.
     */
    private int statusCode;
    /**
     * Keys depend on the request kind: "post", "answer", "comment", "add_data", or each member of
     * the server's "response" object.
     */
    private Map<Object, Object> body;
    private JSONArray arrayResponse;
    /**
     * Set only for the default response shape; empty when "response" has no "token".
     */
    private String token;

    public SocialHttpResponse(int statusCode, String token, Map<Object, Object> body, JSONArray arrayResponse)
    {
        this.statusCode = statusCode;
        this.token = token;
        this.body = body;
        this.arrayResponse = arrayResponse;
    }

    /**
     * Setter method for status code
     * @param statusCode
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Getter method for status code
     * @return statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }


    /**
     * Setter method for response body
     * @param body
     */
    public void setBody(Map<Object, Object> body) {
        this.body = body;
    }

    /**
     * Getter method for response body
     * @return body
     */
    public Map<Object, Object> getBody() {
        return body;
    }

    /**
     * Setter method for json array response
     * @param arrayResponse
     */
    public void setJSONArray(JSONArray arrayResponse) {
        this.arrayResponse = arrayResponse;
    }

     /**
     * Getter method for json array response
     * @return arrayResponse
     */
    public JSONArray getArrayResponse() {
        return arrayResponse;
    }


    /**
     * Setter method for http token
     * @param token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Getter method for http token
     * @return token
     */
    public String getToken() {
        return token;
    }
}
