/*
 * Exposes the running application as a static singleton, which stays null until onCreate runs.
 */
package com.common.app.core.base;

import androidx.multidex.MultiDexApplication;

public abstract class BaseApplication extends MultiDexApplication {

	static BaseApplication instance;
	
	public static BaseApplication getInstance() 
	{
		return instance;
	}
	
	
	@Override
	public void onCreate() 
	{
		super.onCreate();

		instance = this;
	}

	
}
