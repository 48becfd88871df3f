/*
 * Wraps an Activity for view lookups; both finders are identical and cast the result to the
 * caller's expected type, so a mismatch fails at assignment.
 */
package com.common.app.core.base;

import android.app.Activity;
import android.view.View;

public abstract class BaseActivityHelper
{
	public Activity activity;
	
	public BaseActivityHelper(Activity activity) 
	{
		this.activity = activity;
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id)
	{
		return (T) activity.findViewById(id);
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewCompat(int id)
	{
		return (T) activity.findViewById(id);
	}
}
