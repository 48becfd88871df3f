/*
 * Controls two menu items of a Toolbar's menu, looked up by id when constructed, so the menu must
 * already be inflated. setItems hides an item when it has neither text nor a positive icon, and
 * otherwise shows it with the given icon and title. setText shows only the first item, with text.
 */
package com.common.app.core.base;

import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.sckj.woailure.R;

public class ToolbarMenu
{
	public MenuItem itemOne;
	public MenuItem itemTwo;
	
	public ToolbarMenu(Toolbar toolbar) 
	{
	    this.itemOne = toolbar.getMenu().findItem(R.id.menu_item_one);
	    this.itemTwo = toolbar.getMenu().findItem(R.id.menu_item_two);
	}

	public void setText(CharSequence text) {
		setItems(text, 0, null, 0);
	}

	public void setItems(CharSequence leftText, int leftIcon, CharSequence rightText, int rightIcon)
	{
		if (TextUtils.isEmpty(leftText) && leftIcon <= 0) {
			this.itemOne.setVisible(false);						
		} 
		else 
		{
			this.itemOne.setVisible(true);
			this.itemOne.setIcon(leftIcon);
			this.itemOne.setTitle(leftText);
		}
	
		if (TextUtils.isEmpty(rightText) && rightIcon <= 0) {			
			this.itemTwo.setVisible(false);
		} 
		else
		{
			this.itemTwo.setVisible(true);
			this.itemTwo.setIcon(rightIcon);
		    this.itemTwo.setTitle(rightText);
		}
	}
}
