/*
 * Holds one global, mutable on/off switch that starts out true.
 */
package com.common.app;

public class AppFlags 
{

	public static boolean enabled = true;

}
