/*
 * Starts locating under an Operation tag and returns a Location through getLocation.
 */
package com.bravario.aircarowner.model.action;

import com.bravario.aircarowner.bean.Location;

public interface LocationAction extends BaseAction {

	public void startLocation(Operation operation);

	public Location getLocation();
}
