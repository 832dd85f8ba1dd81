/*
 * Reads Display properties through reflection so the code can call methods that may not be
 * available to it directly. The four Method objects are looked up once when the class loads. Each
 * getter falls back to null, or to TYPE_UNKNOWN for getType, when its method was not found or the
 * call throws, and the failure is logged.
 */
package com.zaldemex.iautolinkpro.util;

import android.view.Display;

import java.lang.reflect.Method;

public class DisplayWrapper {

	private static final String TAG = "DisplayWrapper";
	
	/**
	 * TYPE_UNKNOWN is the value getType falls back to. Any other result is the raw int returned by
	 * the reflected method.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_BUILT_IN = 1;
	public static final int TYPE_HDMI = 2;
	public static final int TYPE_WIFI = 3;
	public static final int TYPE_OVERLAY = 4;
	public static final int TYPE_VIRTUAL = 5;

	private Display display;

	/**
	 * These are resolved during class initialization and stay null when the method is absent,
	 * which turns every matching getter into a fallback.
	 */
	private static Method getNameMethod = getMethod(Display.class, "getName");
	private static Method getOwnerPackageNameMethod = getMethod(Display.class, "getOwnerPackageName");
	private static Method getTypeMethod = getMethod(Display.class, "getType");
	private static Method getAddressMethod = getMethod(Display.class, "getAddress");

	public DisplayWrapper(Display display) {
		super();
		this.display = display;
	}
	
	/**
	 * Class.getMethod finds only public methods, inherited ones included. An empty parameterTypes
	 * array means a no-argument method. Any lookup exception yields null instead of propagating.
	 */
	private static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
		Method method = null;
		try {
			method = clazz.getMethod(name, parameterTypes);
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "getMethod failed, method name: " + name, e);
		}
		return method;
	}

	public String getName() {
		String name = null;
		try {
			if (getNameMethod != null) {
				name = (String)getNameMethod.invoke(display);
			}
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "Invoke method getName failed", e);
		}
		return name;
	}

	public int getType() {
		int type = TYPE_UNKNOWN;
		try {
			if (getTypeMethod != null) {
				// The Integer cast unboxes the result. A null return throws here, is caught below,
				// and leaves TYPE_UNKNOWN.
				type = (Integer)getTypeMethod.invoke(display);
			}
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "Invoke method getType failed", e);
		}
		return type;
	}

	public String getOwnerPackageName() {
		String name = null;
		try {
			if (getOwnerPackageNameMethod != null) {
				name = (String)getOwnerPackageNameMethod.invoke(display);
			}
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "Invoke method getOwnerPackageName failed", e);
		}
		return name;
	}
	
	public String getAddress() {
		String address = null;
		try {
			if (getAddressMethod != null) {
				address = (String)getAddressMethod.invoke(display);
			}
		} catch (Exception e) {
			Logger.getLogger().e(TAG, "Invoke method getAddress failed", e);
		}
		return address;
	}

}
