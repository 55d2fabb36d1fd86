package tools.hadi;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

public class SMSHelper
{
	public SMSHelper(Context context)
	{
	}

	/**
	 * Sends the text to the number, in several parts when it does not fit one SMS. Returns true
	 * when the text was handed to the system, false on any error (no number, no SMS service).
	 */
	public boolean SendSMS(String number, String text)
	{
		try
		{
			SmsManager smsManager = SmsManager.getDefault();
			ArrayList<String> parts;
			try
			{
				parts = smsManager.divideMessage(text);
			}
			catch (RuntimeException ex)
			{
				// no SMS service to ask (UnsupportedOperationException): split it here
				parts = divide(text);
			}
			if (parts != null && parts.size() > 1)
				smsManager.sendMultipartTextMessage(number, null, parts, null, null);
			else
				smsManager.sendTextMessage(number, null, text, null, null);
			return true;
		}
		catch (Exception ex)
		{
			ValueKeeper.ShowErrorLog(ValueKeeper.tag, "Error Sending SMS: " + ex.getMessage());
			Log.w(ValueKeeper.tag, "Error Sending SMS", ex);
			return false;
		}
	}

	// 160 / 153 characters per part for plain ASCII text, 70 / 67 for any other (UCS-2) text.
	private static ArrayList<String> divide(String text)
	{
		boolean ascii = true;
		for (int i = 0; i < text.length() && ascii; i++)
			ascii = text.charAt(i) < 128;
		int single = ascii ? 160 : 70;
		int part = ascii ? 153 : 67;
		ArrayList<String> parts = new ArrayList<String>();
		if (text.length() <= single)
			parts.add(text);
		else
			for (int i = 0; i < text.length(); i += part)
				parts.add(text.substring(i, Math.min(text.length(), i + part)));
		return parts;
	}
}
