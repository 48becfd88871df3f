/*
 * Pages a fixed list of prebuilt views: instantiateItem adds the view at a position to the
 * container and returns that view as the page key, which is why isViewFromObject compares by
 * identity. Destroyed views stay in the list for reuse.
 */
package com.common.app.core.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewListPagerAdapter<T extends View> extends PagerAdapter
{
	private List<T> views;
	
	public ViewListPagerAdapter(List<T> views)
	{
		this.views = views;
	}
	
	@Override
	public int getCount() 
	{
		return this.views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) 
	{
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView(this.views.get(position));	
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = this.views.get(position);
		container.addView(view);
		return view;
	}
}
