/*
 * Singleton that looks up the host app's resources by name, resolving each name with getIdentifier
 * in the given context's package. No lookup throws when a name is missing: it prints the stack
 * trace of a new ResourceNotFoundException, then methods returning an id pass back the
 * non-positive id and those returning an object return null.
 */
package com.ixnovio.platform.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class KNPlatformResource {

	private static KNPlatformResource resource;

	private KNPlatformResource() {
	}

	/**
	 * Lazy creation runs inside a class-level lock, so concurrent first calls share one instance.
	 */
	public static KNPlatformResource getInstance() {
		synchronized(KNPlatformResource.class){
			if (resource == null) {
				resource = new KNPlatformResource();
			}
			return resource;
		}
	}

	/**
	 * 得到动画的ID
	 * 
	 * @return ID > 0 说明找到资源
	 */
	public int getAnimationResourceId(Context context, String name) {
		// getIdentifier yields 0 when no resource of that name and type exists, which is the value
		// checked below.
		int resId = context.getResources().getIdentifier(name, "anim", context.getPackageName());
		if (resId <= 0) {
			new ResourceNotFoundException("animation named [" + name + "] not found").printStackTrace();
		}
		return resId;
	}

	/**
	 * 得到 drawble resource
	 */
	public Drawable getDrawable(Context context, String name) {
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (resId <= 0) {
			new ResourceNotFoundException("drawable named [" + name + "] not found").printStackTrace();
			// Callers must handle null here, because a missing drawable is only logged.
			return null;
		}
		Drawable drawable = context.getResources().getDrawable(resId);
		return drawable;
	}

	/**
	 * 得到 drawble ID
	 */
	public int getDrawableResourceId(Context context, String name) {
		int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (resId <= 0) {
			new ResourceNotFoundException("drawable named [" + name + "] not found").printStackTrace();
		}
		return resId;
	}

	/**
	 * 得到 String
	 */
	public String getString(Context context, String name) {
		// A missing string returns null, which callers such as UpdateWebView pass straight to
		// setText.
		int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (resId <= 0) {
			new ResourceNotFoundException("string named [" + name + "] not found").printStackTrace();
			return null;
		}
		String value = context.getResources().getString(resId);
		return value;
	}

	/**
	 * 得到 String Id
	 */
	public int getStringResourceId(Context context, String name) {
		int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		if (resId <= 0) {
			new ResourceNotFoundException("string named [" + name + "] not found").printStackTrace();
		}
		return resId;
	}
	
	/**
	 * 得到 style ID
	 */
	public int getStyleResourceId(Context context, String name) {
		int resId = context.getResources().getIdentifier(name, "style", context.getPackageName());
		if (resId <= 0) {
			new ResourceNotFoundException("style named [" + name + "] not found").printStackTrace();
		}
		return resId;
	}
}
