/*
 * Lets listeners subscribe to and unsubscribe from an action's results.
 */
package com.bravario.aircarowner.model.action;

public interface BaseAction {

	public void attach(ActionListener actionListener);

	public void detach(ActionListener actionListener);
}
