package tools.hadi;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UIHelper
{
	/**
	 * Gives every TextView in the tree under view (buttons and edit boxes included) the app's
	 * font, ValueKeeper.getTypeFace. Text sizes are left as the layout sets them.
	 */
	public static void applyTypefaceToAll(View view, Activity act)
	{
		applyTypeface(view, ValueKeeper.getTypeFace(act));
	}

	private static void applyTypeface(View view, Typeface face)
	{
		if (view instanceof TextView)
		{
			((TextView) view).setTypeface(face);
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				applyTypeface(group.getChildAt(i), face);
		}
	}
}
