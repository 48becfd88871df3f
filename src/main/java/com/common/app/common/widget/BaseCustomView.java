/*
 * Abstract FrameLayout base whose constructors all chain into the three-argument one. That
 * constructor calls initAttrs right after the superclass constructor, before any subclass field
 * initializers run, and hide and show switch visibility between GONE and VISIBLE.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseCustomView extends FrameLayout{


    public BaseCustomView(Context context) {
        this(context, null);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }



    public abstract void initAttrs(AttributeSet attrs);


}
