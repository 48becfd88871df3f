/*
 * Base holder for one item view used by ItemGridLayout: it keeps the view, its context and the
 * position set at bind time, and subclasses override bind to fill the view from a model; the
 * default bind does nothing.
 */
package com.common.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ItemHolder<M> {
	
	public View itemView;
	public Context context;

	public ItemHolder(View itemView) 
	{
		this.itemView = itemView;
		this.context = this.itemView.getContext();
	}
	
	public ItemHolder(ViewGroup parent, int layoutId) 
	{
		this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));		
	}
	
	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) 
	{
		return (T)this.itemView.findViewById(id);
	}
	
	public int position;
	
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	public void bind(M model)
	{		
	}
}
