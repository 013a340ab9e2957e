/*
 * Declares one callback that receives an object plus state and action strings.
 */
package com.bribetor.zwnma.activity.doc;

/** 
 * <p>接口<code>IAppDialogListener</code></p> 
 * 
 */ 
public abstract interface IAppDialogListener
{
  public abstract void refreshIAppActivity(Object paramObject,
		String fgoalState, String action);
}
