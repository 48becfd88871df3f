/*
 * Common base for activities: on create each one is pushed onto ActivityStack and registered with
 * the default EventBus, and on destroy it is removed and unregistered. Pair events are delivered
 * on the main thread to handleEvent, which subclasses override. The toolbar home button calls
 * navigateBack, and resume and pause are reported to Umeng analytics.
 */
package com.common.app.core.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.common.app.core.util.ActivityStack;
import com.common.app.model.Pair;
import com.sckj.woailure.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base class for all activity.
 */

public abstract class BaseActivity extends AppCompatActivity {

	protected int pageIndex;
	
	protected boolean optionFlag;
	
	protected void handleEvent(Pair pair) {
	}

	public void applyExitAnimation() 
	{
		// Call right after finish or startActivity so the transition applies.
		this.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
	}

	protected void navigateBack() 
	{
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		ActivityStack.getInstance().push(this);

		// EventBus requires at least one @Subscribe method on the registered class; onEvent
		// provides it for every subclass.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ActivityStack.getInstance().removeActivity(this);

		if (EventBus.getDefault().isRegistered(this)) 
			EventBus.getDefault().unregister(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Pair pair) {
		this.handleEvent(pair);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home) {
			this.navigateBack();	
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();

	    MobclickAgent.onResume(this);
	}
	
	public BaseActivity self() {
		return this;
	}
	
}
