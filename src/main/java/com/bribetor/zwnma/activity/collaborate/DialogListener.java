/*
 * Declares a single callback, refreshActivity, that receives an untyped code object.
 */
package com.bribetor.zwnma.activity.collaborate;

public interface DialogListener {
	public void refreshActivity(Object code);
}
