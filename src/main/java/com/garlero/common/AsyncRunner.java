/*
 * Callbacks AsyncRun invokes: bgRun in the background, then onEnd after.
 */
package com.garlero.common;

public interface AsyncRunner {

	public void bgRun();

	public void onEnd();
}
