package com.bribetor.zwnma.activity.collaborate;

/**
 * Callback to clear handwriting state for the given operaType.
 */
public interface HandWriteInterface {
	public void clearWriteState(String operaType);
}
