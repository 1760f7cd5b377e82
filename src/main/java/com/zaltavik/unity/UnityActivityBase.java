/*
 * Holds the Activity that UPTraceProxy needs for SDK calls and offers a reflective way to find the
 * running one, plus tag-prefixed logging. The Activity is kept behind a static WeakReference, so
 * getActivity can return null again once the Activity is freed, and callers then repeat their
 * lookup.
 */
package com.zaltavik.unity;

import android.app.Activity;
import android.util.Log;

import app.login.constants.ParamKeys;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class UnityActivityBase {
	protected static final String TAG = "UPProxy ===>";
	/**
	 * Weak, so this static field alone does not keep a cached Activity alive.
	 */
	private static WeakReference<Activity> activityRef;

	/**
	 * Null is ignored, so a failed lookup never drops an Activity that is already cached.
	 */
	protected static void setActivity(Activity activity){
		if(activity == null){
			return;
		}

		if(activityRef != null){
			activityRef.clear();
		}

		activityRef = new WeakReference<Activity>(activity);
	}

	protected static Activity getActivity() {
		return activityRef == null ? null : activityRef.get();
	}

	@SuppressWarnings("unchecked")
	public static Activity getCurrentActivity() {
        //android 反射获取Activity
        try {
            Class activityThreadClass = Class.forName(ParamKeys.CURRENT_ACTIVITY_CLASS);
            Object activityThread = activityThreadClass.getMethod(ParamKeys.CURRENT_ACTIVITY_METHOD).invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField(ParamKeys.ACTIVITY_MAP_FIELD);
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	protected static void logInfo(String tag, String msg) {
		Log.i(TAG, tag + msg);
	}

	protected static void logError(String tag, String msg) {
		Log.e(TAG, tag + msg);
	}
}
