/*
 * Callbacks for a remote call's outcome, success or error, with an untyped result.
 */
package com.pririren.main.task;

public interface CompleteListener {
	public void onRemoteCallComplete(Object result);

	public void onRemoteErrorOccur(Object result);

}
