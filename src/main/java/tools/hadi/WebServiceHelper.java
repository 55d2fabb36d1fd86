/*
 * Calls SOAP web-service methods over ksoap2 on a background thread and hands the split reply to a
 * caller-supplied RunnableOnCompletion. ReqFromWS builds each request from the stored credentials,
 * app version, page number, the caller's parameters and the current location, then makes up to
 * RetryCount attempts. The reply is split by ValueKeeper.Sp1 and checked for the "-1" and "-2"
 * codes before the completion runs. The visible path shows a loading dialog and message boxes,
 * while the hidden path only logs. After the last failed attempt, CheckInternetConnection picks
 * which error is reported.
 */
package tools.hadi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvezo.remoteprojectmanagement.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceHelper {

	/**
	 * Total number of attempts, not extra retries: the loop in ReqFromWS runs i = 1, 2, 3.
	 */
	int RetryCount = 3;
	/**
	 * Passed to HttpTransportSE as its timeout in milliseconds, so 100000 gives each SOAP call 100
	 * seconds.
	 */
	int timeOut=100000;
	/**
	 * Used for connectivity checks, reading the stored credentials and showing or hiding dialogs.
	 */
	Context context;

	public WebServiceHelper(Context con) {
		context = con;
	}

	/**
	 * Returns true only if Android reports an active, connected network and a request to
	 * ValueKeeper.InternetCheckURL returns HTTP 200. Any other status, a bad URL or an IOException
	 * gives false. Because it does network I/O, ReqFromWS calls it from its worker thread.
	 */
	public static boolean CheckInternetConnection(Context con) {
		ValueKeeper.ShowDebugLog(null, "Checking Internet Conectivity...");
		ConnectivityManager cm = (ConnectivityManager) con
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			ValueKeeper.ShowDebugLog(null, "Connection Found,Testing Internet...");
			try {
				URL url = new URL(ValueKeeper.InternetCheckURL);
				HttpURLConnection urlc = (HttpURLConnection) url
						.openConnection();
				// 1000 * 10 ms gives a 10 second connect timeout.
				urlc.setConnectTimeout(1000 * 10);
				urlc.connect();
				if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					ValueKeeper.ShowDebugLog(null, "Internet Connected");
					urlc.disconnect();
					return true;
				}
				urlc.disconnect();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ValueKeeper.ShowDebugLog(null, "No internet Connection!");
		return false;
	}

	private void enableInternet(boolean enable) {
		final ConnectivityManager iMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Method iMthd = null;
		try {
			iMthd = ConnectivityManager.class.getDeclaredMethod(
					"setMobileDataEnabled", new Class[] { Boolean.TYPE });
		} catch (Exception e) {
		}
		iMthd.setAccessible(false);

		if (enable) {
			try {
				iMthd.invoke(iMgr, new Object[] { true });
			} catch (Exception ex) {
				ValueKeeper.ShowErrorLog(null,
						"Error Set GPRS ON: " + ex.getMessage());
			}
		} else {
			try {
				iMthd.invoke(iMgr, new Object[] { false });
			} catch (Exception ex) {
				ValueKeeper.ShowErrorLog(null,
						"Error Set GPRS OFF: " + ex.getMessage());
			}
		}
	}

	/**
	 * Runs the request on a new thread with isHidden false, so the reply goes through
	 * WebDataRecived and errors are shown to the user. Credentials are read from ValueKeeper
	 * inside the thread, when it runs.
	 */
	public void SendRequest(final String MethodName,
			final String[] ParamNames,final Object[] ParamValues,final int pageNo, final RunnableOnCompletion OnCompletedRunnable) {
		Thread tr = new Thread(new Runnable() {
			public void run() {
				ReqFromWS(MethodName,ParamNames, ParamValues,
						ValueKeeper.getUserName(context),
						ValueKeeper.getPassword(context),
						ValueKeeper.getMobileNo(context), false,pageNo,OnCompletedRunnable);
			}
		});
		tr.start();
		// The loading dialog is opened here, after the worker starts. WebDataRecived hides it, or
		// ReqFromWS hides it when the last attempt fails.
		MessageBox.ShowLoading(context, "", null, true);
	}

	/**
	 * Same as SendRequest but with isHidden true and no loading dialog, so replies go through
	 * WebDataRecieved_Hidden and failures are only logged.
	 */
	public void SendHiddenRequest(final String MethodName,
			final String[] ParamNames,final Object[] ParamValues,final int pageNo,
			final RunnableOnCompletion OnCompletedRunnable) {
		Thread tr = new Thread(new Runnable() {
			public void run() {
				ReqFromWS(MethodName,ParamNames, ParamValues,
						ValueKeeper.getUserName(context),
						ValueKeeper.getPassword(context),
						ValueKeeper.getMobileNo(context), true,pageNo,OnCompletedRunnable);
			}
		});
		tr.start();
	}

	/**
	 * Runs on the worker thread. Each attempt rebuilds the whole request, so a retry sends the
	 * same properties again. Any exception thrown before the reply is handed on counts as a failed
	 * attempt.
	 */
	private void ReqFromWS(String MethodName, String[] ParamNames,
			Object[] ParamValues, String SenderID, String SenderPass,String MobileNo,boolean isHidden,int pageNo,
			RunnableOnCompletion OnCompletedRunnable) {

		outerloop: 
			for (int i = 1; i <= RetryCount; i++) {
				ValueKeeper.ShowInfoLog(null, "ReqFromWs Retry No: " + i);
				try {
					ValueKeeper.ShowInfoLog(null, "Sending Request To WS :");
					ValueKeeper.ShowInfoLog(null, "Method Name: " + MethodName);
					ValueKeeper.ShowInfoLog(null, "SenderID: " + SenderID);
					ValueKeeper.ShowInfoLog(null, "Password: ****");
					ValueKeeper.ShowInfoLog(null, "PageNo: " + pageNo);
					ValueKeeper.ShowInfoLog(null, "Latt: " + ValueKeeper.Latt);
					ValueKeeper.ShowInfoLog(null, "Longt: " + ValueKeeper.Longt);
					SoapObject request = new SoapObject("http://pmanage.example/",
							MethodName);

					request.addProperty("UserName", SenderID);
					// The server receives the MD5 hash of the stored password, never the plain
					// text.
					request.addProperty("Password",
							ValueKeeper.GenerateMD5Hash(SenderPass));
					request.addProperty("MobileNo",
							MobileNo);
					request.addProperty("PhoneType", "1");
					request.addProperty("Version", ValueKeeper.getAppVersion(context));
					request.addProperty("PageNo", pageNo);
					ValueKeeper.ShowInfoLog(null, "PARAMS >>>>");
					// ParamValues must have at least as many entries as ParamNames. A shorter
					// array throws here, which counts as a failed attempt and so fails all
					// RetryCount attempts.
					if (ParamNames != null) {
						for (int k = 0; k < ParamNames.length; k++) {
							ValueKeeper.ShowInfoLog(null, ParamNames[k] + " : " + ParamValues[k]);
							request.addProperty(ParamNames[k], ParamValues[k]);
						}
					}
					// Latitude and longitude are always added after the caller's parameters, using
					// the values held in ValueKeeper when the request is sent.
					request.addProperty("latt", ValueKeeper.Latt);
					request.addProperty("longt", ValueKeeper.Longt);
					ValueKeeper.ShowInfoLog(null, "PARAMS <<<<");

					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
							SoapEnvelope.VER11);

					// ksoap2 serializes the request in the style .NET services expect.
					envelope.dotNet = true;

					envelope.setOutputSoapObject(request);
					// Unknown properties in the reply are skipped instead of raising an exception.
					envelope.avoidExceptionForUnknownProperty = true;
					HttpTransportSE Transport = new HttpTransportSE(
							ValueKeeper.ServerURL,timeOut);

					// The exception is printed and then rethrown so the outer catch counts it as a
					// failed attempt.
					try {
						Transport.call("http://pmanage.example/" + MethodName, envelope);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					Object Out = envelope.getResponse();
					// A null reply is only logged. The completion is not called, and the loop
					// still ends at the break below.
					if (Out == null) {
						ValueKeeper.ShowErrorLog(null, "Null Returned From Ws in Method: " + MethodName);
					} else {
						// responses made only of separators mean "no data"
						if (Out.toString().equals("/")
								|| Out.toString().equals("//")
								|| Out.toString().startsWith("///")) {
							// For example "/", "//" and "///x" all become "-2", the no-data code
							// the error checks look for, while "x/" is passed on unchanged.
							Out = "-2";
						}
						if (!isHidden) {
							WebDataRecived(Out.toString(), OnCompletedRunnable);
						}
						else {
							WebDataRecieved_Hidden(Out.toString(), OnCompletedRunnable);
						}
					}
					// Any reply, including null, stops the retries.
					break outerloop;
				} catch (Exception e) {
					// Earlier failures are silent, and only the last one is reported.
					if (i == RetryCount) {
						MessageBox.HideLoading(context, true);
						// A live connection means the server side failed, so the server error is
						// reported. Otherwise the no-internet error is reported.
						if (CheckInternetConnection(context)) {
							String err = "";
							if (e != null) {
								err = e.getMessage();
							}
							ValueKeeper.ShowErrorLog(null, "Error Requesting WS: " + err);
							if (!isHidden) {
								MessageBox.Show(context, R.string.error, R.string.error_connecting_to_server,
										MessageBox.MessageBoxButtons.OK, null, null,
										null, MessageBox.MessageBoxIcon.Error);
							}
						} else {
							ValueKeeper.ShowErrorLog(null, "Error Connecting To Internet ");
							if (!isHidden) {
								MessageBox.Show(context, R.string.error, R.string.error_connecting_to_internet,
										MessageBox.MessageBoxButtons.OK, null, null,
										null, MessageBox.MessageBoxIcon.Error);
							}
						}
					}
				}
			}
	}

	/**
	 * Same steps as WebDataRecived, but errors are only logged, with no dialogs. ReqFromWS always
	 * passes a String, so the split path is the one normally taken.
	 */
	public void WebDataRecieved_Hidden(Object obj,
			RunnableOnCompletion OnCompletedRunnable) {
		try {
			ValueKeeper.ShowDebugLog(null, "WebData Recieved!");
			ValueKeeper.ShowDebugLog(null, "Proccessing Data...");
			MessageBox.HideLoading(context);
			// An argument that is not a String is ignored, and the completion is not called.
			if (obj.getClass().equals(String.class)) {
				ValueKeeper.ShowDebugLog(null, "String Data: " + obj.toString());
				ValueKeeper.ShowDebugLog(null, "Splitting Request...");
				String[] arResponse = ValueKeeper.Split(obj.toString(),ValueKeeper.Sp1);
				ValueKeeper.ShowDebugLog(null, "Response Type is: " + arResponse[0]);
				// The completion receives the whole split array only when no error code was found.
				if (!CheckResponseForErrors_Hidden(arResponse)) {
					OnCompletedRunnable.run(arResponse);
				}
			}
		} catch (Exception e) {
			ValueKeeper.ShowErrorLog(null, "Server Side Error: "
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Checks fields 0, 2 and 1 for "-1" (server error, with field 2 as detail) or "-2" (no data).
	 * Each check has its own try, so a short array just skips the checks it cannot reach. Every
	 * match shows its own dialog, and the result is true if any field matched. Example: ["-2"]
	 * matches field 0 and shows the no-data dialog, while fields 2 and 1 throw and are ignored, so
	 * it returns true.
	 */
	private boolean CheckResponseForErrors(String[] arResponse) {
		boolean retValue = false;
		try {
			if (arResponse[0].equals("-1")) {
				ValueKeeper.ShowDebugLog(null, " Error -1");
				String Err = "";
				// With fewer than three fields the detail stays empty.
				try {
					Err = arResponse[2];
				} catch (Exception e) {

				}
				MessageBox.Show(
						context,
						"خطا!",
						"خطا در پردازش درخواست توسط سرور : " + Err,
						MessageBox.MessageBoxButtons.OK, null, null, null,
						MessageBox.MessageBoxIcon.Error);
				retValue = true;
			} else if (arResponse[0].equals("-2")) {
				ValueKeeper.ShowDebugLog(null, " Error -2");
				MessageBox.Show(context, "پیام سیستم",
						"اطلاعاتی برای نمایش یافت نشد",
						MessageBox.MessageBoxButtons.OK, null, null, null,
						MessageBox.MessageBoxIcon.Error);
				retValue = true;
			}
		} catch (Exception e) {
		}
		// Here the detail shown is field 2 itself, so it reads "-1".
		try {
			if (arResponse[2].equals("-1")) {
				ValueKeeper.ShowDebugLog(null, " Error -1");
				String Err = "";
				try {
					Err = arResponse[2];
				} catch (Exception e) {

				}
				MessageBox.Show(
						context,
						"خطا!",
						"خطا در پردازش درخواست توسط سرور : " + Err,
						MessageBox.MessageBoxButtons.OK, null, null, null,
						MessageBox.MessageBoxIcon.Error);
				retValue = true;
			} else if (arResponse[2].equals("-2")) {
				ValueKeeper.ShowDebugLog(null, " Error -2");
				MessageBox.Show(context, "پیام سیستم",
						"اطلاعاتی برای نمایش یافت نشد",
						MessageBox.MessageBoxButtons.OK, null, null, null,
						MessageBox.MessageBoxIcon.Error);
				retValue = true;
			}
		} 
		catch (Exception e) {
		}
		try {
			if (arResponse[1].equals("-1")) {
				ValueKeeper.ShowDebugLog(null, " Error -1");
				String Err = "";
				try {
					Err = arResponse[2];
				} catch (Exception e) {

				}
				MessageBox.Show(
						context,
						"خطا!",
						"خطا در پردازش درخواست توسط سرور : " + Err,
						MessageBox.MessageBoxButtons.OK, null, null, null,
						MessageBox.MessageBoxIcon.Error);
				retValue = true;
			} else if (arResponse[1].equals("-2")) {
				ValueKeeper.ShowDebugLog(null, " Error -2");
				MessageBox.Show(context, "پیام سیستم",
						"اطلاعاتی برای نمایش یافت نشد",
						MessageBox.MessageBoxButtons.OK, null, null, null,
						MessageBox.MessageBoxIcon.Error);
				retValue = true;
			}
		} catch (Exception e) {
		}
		// True means the completion is skipped.
		return retValue;
	}

	/**
	 * Checks the same codes as CheckResponseForErrors, but in field order 2, 1, 0, and only logs.
	 * Example: ["ok", "-1", "bad"] matches field 1 and logs "bad" as the detail.
	 */
	private boolean CheckResponseForErrors_Hidden(String[] arResponse) {
		boolean retValue = false;
		try {
			if (arResponse[2].equals("-1")) {
				String Err = "";
				try {
					Err = arResponse[2];
				} catch (Exception e) {

				}
				ValueKeeper.ShowDebugLog(null, " Error -1: " +Err);
				retValue = true;
			} else if (arResponse[2].equals("-2")) {
				ValueKeeper.ShowDebugLog(null, " Error -2: No Data To Display");
				retValue = true;
			}
		} catch (Exception e) {
		}
		try {
			if (arResponse[1].equals("-1")) {
				String Err = "";
				try {
					Err = arResponse[2];
				} catch (Exception e) {

				}
				ValueKeeper.ShowDebugLog(null, " Error -1: " +Err);
				retValue = true;
			} else if (arResponse[1].equals("-2")) {
				ValueKeeper.ShowDebugLog(null, " Error -2: No Data To Display");
				retValue = true;
			}
		} catch (Exception e) {
		}
		try {
			if (arResponse[0].equals("-1")) {
				String Err = "";
				try {
					Err = arResponse[2];
				} catch (Exception e) {

				}
				ValueKeeper.ShowDebugLog(null, " Error -1: " +Err);
				retValue = true;
			} else if (arResponse[0].equals("-2")) {
				ValueKeeper.ShowDebugLog(null, " Error -2: No Data To Display");
				retValue = true;
			}
		} catch (Exception e) {
		}
		return retValue;
	}

	/**
	 * Hides the loading dialog, splits the reply by ValueKeeper.Sp1 and calls the completion
	 * unless CheckResponseForErrors finds an error code.
	 */
	public void WebDataRecived(Object obj, RunnableOnCompletion OnCompletedRunnable) {

		try {
			ValueKeeper.ShowDebugLog(null, "WebData Recieved!");
			ValueKeeper.ShowDebugLog(null, "Proccessing Data...");
			MessageBox.HideLoading(context);
			if (obj.getClass().equals(String.class)) {
				ValueKeeper.ShowDebugLog(null, "String Data: " + obj.toString());
				ValueKeeper.ShowDebugLog(null, "Splitting Request...");
				String[] arResponse = ValueKeeper.Split(obj.toString(),ValueKeeper.Sp1);
				ValueKeeper.ShowDebugLog(null, "Response Type is: " + arResponse[0]);

				if (!CheckResponseForErrors(arResponse)) {
					OnCompletedRunnable.run(arResponse);
				}
			}
		} catch (Exception e) {
			// Exceptions from splitting or from the completion itself end up here. They are shown
			// as a server processing error and never reach ReqFromWS's retry loop.
			ValueKeeper.ShowErrorLog(null, "Server Side Error: "
					+ e.getLocalizedMessage());
			MessageBox.Show(context, R.string.error, R.string.server_process_error,
					MessageBox.MessageBoxButtons.OK, null, null, null,
					MessageBox.MessageBoxIcon.Error);

		}
	
	}

}
