/*
 * Loads one class by name, then reads its public fields or calls its public methods by reflection.
 * loadClass must succeed first; until then, and after release, every lookup logs an error and
 * returns null, or -1 for int fields. Lookup and invocation failures are logged and swallowed
 * rather than thrown.
 */
package com.htc.lib3.medialinksharedmodule.medialinkhd;

import android.util.Log;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {

	private final String TAG = "ReflectionUtil";
	private Class<?> mClass = null;

	public String getClassName() {
		return (null != mClass) ? mClass.getName() : null;
	}

	public Class getClassObject() {
		Class cls = null;
		if (mClass != null) {
			cls = mClass;
		} else {
			Log.w(TAG, "[getClassObject] no class load.");
		}
		return cls;
	}

	/**
	 * A null name or an unknown class leaves mClass as it was, so an earlier successful load stays
	 * in effect.
	 */
	public void loadClass(String strClass) {
		if (null != strClass) {
			try {
				mClass = Class.forName(strClass);
			} catch (ClassNotFoundException e) {
				Log.e(TAG, "[loadClass] no " + strClass + " class");
				e.printStackTrace();
			}
		}
		if (null == mClass) {
			Log.e(TAG, "[loadClass] Load class failed.");
		} else {
			Log.d(TAG, "[loadClass] Load class result: " + mClass.getName());
		}
	}

	/**
	 * getMethod matches only public methods, inherited ones included, with exactly these parameter
	 * types; pass null as receiver for a static method. An exception thrown inside the called
	 * method also yields null.
	 */
	public Object invokeMethod(Object receiver, String methodName, Class[] argTypes, Object... arguments) {
		Object objRet = null;
		if (mClass == null) {
			Log.e(TAG, "[invokeMethod] There is no class loaded");
		} else {
			Method mthRun = null;
			try {
				mthRun = mClass.getMethod(methodName, argTypes);
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "no " + methodName + " class");
				e.printStackTrace();
				mthRun = null;
			}

			if (null != mthRun) {
				try {
					objRet = mthRun.invoke(receiver, arguments);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return objRet;
	}

	public Object getFieldObject(String fieldName, Object object) {
		Object objRet = null;
		if (mClass == null) {
			Log.e(TAG, "[getFieldObject] There is no class loaded");
		} else {
			try {
				objRet = mClass.getField(fieldName).get(object);
			} catch (NoSuchFieldException e) {
				Log.e(TAG, "[getFieldObject] no " + fieldName + " field");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return objRet;
	}

	/**
	 * A missing field or failed access returns -1; object may be null when the field is static.
	 */
	public int getFieldInt(String fieldName, Object object) {
		int nRet = -1;
		if (mClass == null) {
			Log.e(TAG, "[getFieldInt]There is no class loaded");
		} else {
			try {
				nRet = mClass.getField(fieldName).getInt(object);
			} catch (NoSuchFieldException e) {
				Log.e(TAG, "[getFieldInt]no " + fieldName + " field");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return nRet;
	}

	public void release() {
		mClass = null;
	}
}
