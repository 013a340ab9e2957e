/*
 * Adds clearWriteState, taking an operation type, to the doc handwriting interface.
 */
package com.bribetor.zwnma.activity.collaborate;

public interface HandWriteInterface extends com.bribetor.zwnma.activity.doc.HandWriteInterface {
	public void clearWriteState(String operaType);
}
