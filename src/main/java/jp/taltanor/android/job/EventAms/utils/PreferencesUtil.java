/*
 * Keeps two boolean flags, tutorial read and front camera use, under separate keys in one private
 * SharedPreferences file. The setters write with commit, which blocks until the value is stored
 * and returns whether it succeeded; the getters return false for a key never written.
 */
package jp.taltanor.android.job.EventAms.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    private static final String PREFERENCENAME = "PREFERENCENAME";

    private static final String PREFERENCEKEY_READ_TUTRIAL = "PREFERENCEKEY_READ_TUTRIAL";
    private static final String PREFERENCEKEY_CAMERA_USE_FRONT = "PREFERENCEKEY_CAMERA_USE_FRONT";


    /**
     * Returns commit's result, letting callers detect a failed write.
     */
    public static boolean setReadTutrial(Context context, boolean read) {
        LogUtil.v();
        LogUtil.d("read:" + read);
        SharedPreferences pref = context.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFERENCEKEY_READ_TUTRIAL, read);
        return editor.commit();
    }

    public static boolean getReadTutrial(Context context) {
        LogUtil.v();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
        boolean read = pref.getBoolean(PREFERENCEKEY_READ_TUTRIAL, false);
        LogUtil.d("read:" + read);
        return read;
    }

    public static boolean setCameraUseFront(Context context, boolean front) {
        LogUtil.v();
        LogUtil.d("read:" + front);
        SharedPreferences pref = context.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREFERENCEKEY_CAMERA_USE_FRONT, front);
        return editor.commit();
    }

    /**
     * Defaults to false, so the rear camera is chosen until the flag is set.
     */
    public static boolean getCameraUseFront(Context context) {
        LogUtil.v();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
        boolean front = pref.getBoolean(PREFERENCEKEY_CAMERA_USE_FRONT, false);
        LogUtil.d("read:" + front);
        return front;
    }
}
