package com.bribetor.zwnma.activity.doc;

/** 
 * <p>接口<code>HandWriteInterface</code></p> 
 * 
 */ 

public interface HandWriteInterface {
	/**
	 * 清除手写板手写笔画
	 */
	void clearWriteState(String state);
}
