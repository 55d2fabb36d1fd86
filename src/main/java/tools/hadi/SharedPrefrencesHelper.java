package tools.hadi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default shared preferences. Writes use commit() so that a reader on
 * another thread or in a receiver sees the value at once.
 */
public class SharedPrefrencesHelper
{
	private static SharedPreferences getPrefs(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null
				? context.getApplicationContext() : context);
	}

	/** The stored text, or "" when the key is not set. */
	public static String getStringPref(Context context, String key)
	{
		return getStringPref(context, key, "");
	}

	public static String getStringPref(Context context, String key, String defValue)
	{
		String value = getPrefs(context).getString(key, defValue);
		return value == null ? defValue : value;
	}

	/** A null value removes the key, so the next read gives the default. */
	public static void setStringPref(Context context, String key, String value)
	{
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (value == null)
			editor.remove(key);
		else
			editor.putString(key, value);
		editor.commit();
	}

	public static int getIntPref(Context context, String key, int defValue)
	{
		return getPrefs(context).getInt(key, defValue);
	}

	public static void setIntPref(Context context, String key, int value)
	{
		getPrefs(context).edit().putInt(key, value).commit();
	}
}
