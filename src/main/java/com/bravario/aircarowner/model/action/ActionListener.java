/*
 * Receives each request's outcome, tagged with the caller's Operation.
 */
package com.bravario.aircarowner.model.action;

public interface ActionListener {

	public void onSuccess(Operation operation, int statusCode);

	public void onFailure(Operation operation, int statusCode, String reason);
}
