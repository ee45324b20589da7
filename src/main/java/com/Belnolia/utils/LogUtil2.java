/*
 * Static wrappers around android.util.Log, with one method for each of the debug, error, info and
 * warn levels. Each call writes only while the global enabled flag is true. The Context overloads
 * use the runtime simple class name of the context as the tag.
 */
package com.Belnolia.utils;

import android.content.Context;
import android.util.Log;

/**
 * 普通日志类
 * 
 */
public class LogUtil2 {
    /**
     * This flag is public and static, so setting it to false from any caller silences every level
     * at once.
     */
    public static boolean enabled = true;
	public static void debug(String tag,String msg) {
		if(enabled){
			Log.d(tag, msg);
		}
	}
	public static void error(String tag,String msg) {
		if(enabled){
			Log.e(tag, msg);
		}
	}
	public static void info(String tag,String msg) {
		if(enabled){
			Log.i(tag, msg);
		}
	}
	public static void warn(String tag,String msg) {
		if(enabled){
			Log.w(tag, msg);
		}
	}

	/**
	 * The tag comes from the runtime class, so a subclass activity logs under its own name.
	 */
	public static void debug(Context ctx,String msg) {
		if(enabled){
			Log.d(ctx.getClass().getSimpleName(), msg);
		}
	}
	public static void error(Context ctx,String msg) {
		if(enabled){
			Log.e(ctx.getClass().getSimpleName(), msg);
		}
	}
	public static void info(Context ctx,String msg) {
		if(enabled){
			Log.i(ctx.getClass().getSimpleName(), msg);
		}
	}
	public static void warn(Context ctx,String msg) {
		if(enabled){
			Log.w(ctx.getClass().getSimpleName(), msg);
		}
	}

}
