package com.ixnovio.platform.cocos2dx;

import java.lang.reflect.Method;

/**
 * A call for KNPlatformCocos2dxHelper's handler to make: the helper method and its arguments.
 */
public class KNPlatformCocos2dxMessage {
	public Method methodToCall;
	public Object[] methodParams;
}
