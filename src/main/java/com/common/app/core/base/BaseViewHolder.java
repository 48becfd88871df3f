/*
 * Holds an item view and offers lookups inside it; both finders are identical unchecked casts to
 * the caller's type, and getContext returns the view's context.
 */
package com.common.app.core.base;

import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder
{
	public View itemView;
	
	public BaseViewHolder(View itemView) 
	{
		this.itemView = itemView;
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {		
		return (T)this.itemView.findViewById(id);
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T findViewCompat(int id) {		
		return (T)this.itemView.findViewById(id);
	}
	
	public Context getContext()
	{
		return this.itemView.getContext();
	}
}
