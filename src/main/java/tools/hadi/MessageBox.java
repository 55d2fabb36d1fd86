package tools.hadi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torvezo.remoteprojectmanagement.R;

/**
 * Message boxes and the shared loading box. Every method may be called from any thread (the work
 * is done on the main thread) and with any context: when the context is not a live Activity (a
 * receiver's or service's context, a finishing screen) the message is shown as a long Toast
 * instead, and an OK box's Runnable runs at once; a Yes/No question then runs neither Runnable.
 * Title and message texts go through PersianReshape.reshape.
 */
public class MessageBox
{
	public enum MessageBoxIcon
	{
		OK, Error, Warning, Question
	}

	public enum MessageBoxButtons
	{
		OK, YesNo
	}

	private static ProgressDialog loadingDialog;

	public static void Show(Context context, String msg, Runnable onOk)
	{
		ShowBox(context, null, msg, MessageBoxButtons.OK, onOk, null, MessageBoxIcon.OK);
	}

	public static void Show(Context context, int msgRes, Runnable onOk, MessageBoxIcon icon)
	{
		ShowBox(context, null, context.getString(msgRes), MessageBoxButtons.OK, onOk, null, icon);
	}

	public static void Show(Context context, String msg, Runnable onOk, MessageBoxIcon icon)
	{
		ShowBox(context, null, msg, MessageBoxButtons.OK, onOk, null, icon);
	}

	public static void Show(Context context, int titleRes, String msg, Runnable onOk)
	{
		ShowBox(context, context.getString(titleRes), msg, MessageBoxButtons.OK, onOk, null,
				MessageBoxIcon.OK);
	}

	public static void Show(Context context, int titleRes, int msgRes, Runnable onOk)
	{
		ShowBox(context, context.getString(titleRes), context.getString(msgRes), MessageBoxButtons.OK,
				onOk, null, MessageBoxIcon.OK);
	}

	public static void Show(Context context, int titleRes, int msgRes, Runnable onOk, MessageBoxIcon icon)
	{
		ShowBox(context, context.getString(titleRes), context.getString(msgRes), MessageBoxButtons.OK,
				onOk, null, icon);
	}

	public static void Show(Context context, String title, String msg, Runnable onOk, MessageBoxIcon icon)
	{
		ShowBox(context, title, msg, MessageBoxButtons.OK, onOk, null, icon);
	}

	/**
	 * onOkYes runs on OK (OK box) or Yes, onNo on No. The box cannot be dismissed with Back;
	 * onCancel is not used.
	 */
	public static void Show(Context context, int titleRes, int msgRes, MessageBoxButtons buttons,
			Runnable onOkYes, Runnable onNo, Runnable onCancel, MessageBoxIcon icon)
	{
		ShowBox(context, context.getString(titleRes), context.getString(msgRes), buttons, onOkYes, onNo, icon);
	}

	public static void Show(Context context, String title, String msg, MessageBoxButtons buttons,
			Runnable onOkYes, Runnable onNo, Runnable onCancel, MessageBoxIcon icon)
	{
		ShowBox(context, title, msg, buttons, onOkYes, onNo, icon);
	}

	/**
	 * Shows the loading box (replacing the text of one already shown). An empty title shows none,
	 * an empty message shows PleaseWait. The box cannot be cancelled by the user; nothing is
	 * shown for a context that is not an Activity.
	 */
	public static void ShowLoading(final Context context, final String title, final String msg,
			final boolean indeterminate)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				Activity act = findActivity(context);
				if (!isAlive(act))
					return;

				String text = isEmpty(msg) ? act.getString(R.string.PleaseWait) : msg;
				text = PersianReshape.reshape(text);
				String head = isEmpty(title) ? null : PersianReshape.reshape(title);

				if (loadingDialog != null && loadingDialog.getOwnerActivity() == act && isShowing(loadingDialog))
				{
					loadingDialog.setTitle(head);
					loadingDialog.setMessage(text);
					return;
				}
				dismissLoading();

				try
				{
					ProgressDialog dlg = new ProgressDialog(act);
					dlg.setOwnerActivity(act);
					if (head != null)
						dlg.setTitle(head);
					dlg.setMessage(text);
					dlg.setIndeterminate(indeterminate);
					dlg.setCancelable(false);
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
					loadingDialog = dlg;
				}
				catch (Exception ex)
				{
					// the activity's window is already gone
					loadingDialog = null;
				}
			}
		});
	}

	/** Hides the loading box, unless ValueKeeper.DontHideLoading is set at the time of the call. */
	public static void HideLoading(Context context)
	{
		HideLoading(context, false);
	}

	/** force hides the loading box even while ValueKeeper.DontHideLoading is set. */
	public static void HideLoading(Context context, boolean force)
	{
		if (!force && ValueKeeper.DontHideLoading)
			return;
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				dismissLoading();
			}
		});
	}

	private static void ShowBox(final Context context, final String title, final String msg,
			final MessageBoxButtons buttons, final Runnable onOkYes, final Runnable onNo,
			final MessageBoxIcon icon)
	{
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				String text = PersianReshape.reshape(msg == null ? "" : msg);
				Activity act = findActivity(context);
				if (isAlive(act))
				{
					try
					{
						String head = isEmpty(title) ? act.getString(R.string.system_msg) : title;
						AlertDialog.Builder builder = new AlertDialog.Builder(act)
								.setTitle(PersianReshape.reshape(head))
								.setMessage(text)
								.setIcon(iconRes(icon))
								.setCancelable(false);
						if (buttons == MessageBoxButtons.YesNo)
						{
							builder.setPositiveButton(PersianReshape.reshape(act, R.string.yes), clickRunning(onOkYes));
							builder.setNegativeButton(PersianReshape.reshape(act, R.string.no), clickRunning(onNo));
						}
						else
							builder.setPositiveButton(PersianReshape.reshape(act, R.string.Ok), clickRunning(onOkYes));
						builder.show();
						return;
					}
					catch (Exception ex)
					{
						// the window is gone (WindowManager.BadTokenException): fall back to a Toast
					}
				}

				Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
						text, Toast.LENGTH_LONG).show();
				if (buttons != MessageBoxButtons.YesNo && onOkYes != null)
					onOkYes.run();
			}
		});
	}

	private static DialogInterface.OnClickListener clickRunning(final Runnable r)
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					dialog.dismiss();
				}
				catch (Exception ex)
				{
				}
				if (r != null)
					r.run();
			}
		};
	}

	private static int iconRes(MessageBoxIcon icon)
	{
		if (icon == null)
			return android.R.drawable.ic_dialog_info;
		switch (icon)
		{
			case Error:
			case Warning:
				return android.R.drawable.ic_dialog_alert;
			case Question:
				return android.R.drawable.ic_menu_help;
			default:
				return android.R.drawable.ic_dialog_info;
		}
	}

	private static void dismissLoading()
	{
		ProgressDialog dlg = loadingDialog;
		loadingDialog = null;
		if (dlg == null)
			return;
		try
		{
			if (dlg.isShowing())
				dlg.dismiss();
		}
		catch (Exception ex)
		{
			// its window was already removed with the activity
		}
	}

	private static boolean isShowing(ProgressDialog dlg)
	{
		try
		{
			return dlg.isShowing();
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	private static void runOnMain(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	private static Activity findActivity(Context context)
	{
		Context c = context;
		while (c != null)
		{
			if (c instanceof Activity)
				return (Activity) c;
			if (!(c instanceof ContextWrapper))
				break;
			Context base = ((ContextWrapper) c).getBaseContext();
			if (base == c)
				break;
			c = base;
		}
		return null;
	}

	private static boolean isAlive(Activity act)
	{
		if (act == null || act.isFinishing())
			return false;
		return Build.VERSION.SDK_INT < 17 || !act.isDestroyed();
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}
}
