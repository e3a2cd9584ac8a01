/*
 * Declares a single no-argument execute action for implementers to supply.
 */
package com.evlevio.vfscaller;

public interface Task {

	void execute();

}
