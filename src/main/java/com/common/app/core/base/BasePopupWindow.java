/*
 * Base popup that builds its content from the subclass and configures size, backdrop, focus and
 * animation. Each shorter constructor fills in defaults and ends in the five-argument one:
 * full-screen, animated with PopupAnimation, wrap-content width. That constructor stores the
 * options, then calls createContentView, setupWindow and initViews in that order. These abstract
 * methods run inside the superclass constructor, so subclass fields are not yet initialized when
 * they are called.
 */
package com.common.app.core.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.NavigationBarUtils;
import com.sckj.woailure.R;

public abstract class BasePopupWindow extends PopupWindow
{
	protected View contentView;

	protected Context context;
	protected View anchorView;
	
    private int animStyle;
    private int width;
    
    private boolean fixedWidth;
    private boolean animated;

	protected abstract View createContentView(LayoutInflater inflater);
	protected abstract void initViews(View contentView);
	
    public BasePopupWindow(Context context)
    {
    	this(context, false);
    }
    
    public BasePopupWindow(Context context, boolean isFixedWidth)
    {
    	this(context, isFixedWidth, R.style.PopupAnimation);
    }
    
    public BasePopupWindow(Context context, boolean isFixedWidth, int animStyle)
    {
    	this(context, isFixedWidth, animStyle, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    public BasePopupWindow(Context context, boolean isFixedWidth, int animStyle, int width)
    {
    	this(context, isFixedWidth, true, animStyle, width);
    }
    
    public BasePopupWindow(Context context, boolean isFixedWidth, boolean animated, int width)
    {
    	this(context, isFixedWidth, animated, R.style.PopupAnimation, width);
    }
    
    public BasePopupWindow(Context context, boolean isFixedWidth, boolean animated, int animStyle, int width)
    {
    	super(context);
    	
    	this.context = context;

    	this.fixedWidth = isFixedWidth;
    	this.animStyle = animStyle;
    	this.animated = animated;
    	this.width = width;
    	
    	this.contentView = this.createContentView(LayoutInflater.from(context));
    	this.setupWindow();

    	this.initViews(this.contentView);
    }
    
    private void setupWindow()
    {
		//设置PopupWindow的View  
		this.setContentView(this.contentView);  
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Fixed mode uses the given width and wraps the height; otherwise the popup covers the
		// screen and its translucent black backdrop dims what lies behind.
		if (this.fixedWidth)
		{
			this.setWidth(width);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setBackgroundDrawable(new ColorDrawable(0x0000));//透明色
		} 
		else 
		{
			this.setWidth(DisplayUtil.getScreenWidth(context)); //默认是屏幕宽度
			this.setHeight(DisplayUtil.getScreenHeight(context));//默认是屏幕高度
			this.setBackgroundDrawable(new ColorDrawable(0x66000000));//半透明黑
		}
				
		// Focusable plus outside touchable lets a touch outside the popup or the back key dismiss
		// it.
		this.setFocusable(true);

		//设置PopupWindow弹出窗体动画效果
		if(this.animated)
			this.setAnimationStyle(this.animStyle);
			
        this.setOutsideTouchable(true);
        // Disabling clipping lets the window extend past the screen bounds.
        this.setClippingEnabled(false);
		
        if (Build.VERSION.SDK_INT >= 22)
        	this.setAttachedInDecor(true);
        
		//当有点击事件触发时，消失掉Popupwindow
        this.contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any click on the content root closes the popup; child views with their own click
				// listeners consume their clicks first.
				dismiss();
			}
		});
    }

	/**
	 * 在下方弹出
	 */
	public void showAt(View anchor) {
		this.anchorView = anchor;

		// Anchored to the bottom of the anchor's window and raised by the navigation bar height so
		// it sits above that bar.
		this.showAtLocation(anchor, Gravity.BOTTOM, 0, NavigationBarUtils.getNavigationBarHeight(context));
	}
}
