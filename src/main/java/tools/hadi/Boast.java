package tools.hadi;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast that replaces the one shown before it instead of queueing behind it, so quick
 * successive messages (the login progress texts) do not pile up.
 */
public class Boast
{
	private static Boast globalBoast = null;

	private final Toast internalToast;

	private Boast(Toast toast)
	{
		internalToast = toast;
	}

	public static Boast makeText(Context context, String text, int duration)
	{
		return new Boast(Toast.makeText(context, text, duration));
	}

	public void show()
	{
		synchronized (Boast.class)
		{
			if (globalBoast != null && globalBoast != this)
				globalBoast.internalToast.cancel();
			globalBoast = this;
		}
		internalToast.show();
	}
}
