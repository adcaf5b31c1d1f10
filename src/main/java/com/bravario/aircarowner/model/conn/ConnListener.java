/*
 * Callback pair through which an HTTP request reports its status code and response text.
 */
package com.bravario.aircarowner.model.conn;

public interface ConnListener {
    public void onSuccess(int statusCode, String responseBody);
    public void onFailure(int statusCode, String errorResponse);
}
