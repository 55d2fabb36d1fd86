/*
 * Downloads a URL to a file on a background thread while a horizontal progress dialog shows
 * kilobytes received. On completion it either launches the package installer on the file or moves
 * a temporary file into place, then closes the hosting activity. The context must be an Activity,
 * because UI work goes through runOnUiThread and finish. Cancelling the dialog calls StopThread,
 * which sets a flag the copy loop checks once per chunk and deletes the target and its _tmp file;
 * a failure deletes them too. Context, URL and dialog are static, so a new instance replaces them
 * for any earlier one.
 */
package tools.hadi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.torvezo.remoteprojectmanagement.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpDownloader {
	static ProgressDialog pDialog ;
	private static Context context;
	private static String SourceURL;
	private static int Type;
	
	private Thread ThStartDownload ;
	/**
	 * On completion runAfterComplete is checked before RenameAfterComplete, so with both set only
	 * the installer branch runs.
	 */
	boolean runAfterComplete,RenameAfterComplete;
	String DestDir,DestFileName;
	/**
	 * Read by the download thread after each chunk, and reset by StartDownload so an instance can
	 * be started again.
	 */
	private boolean ThCanceled = false;
	
	
	public HttpDownloader(String sourceURL,Context ctx,String destDir,String destFileName , boolean runafterComplete , boolean renameAfterComplete) {

		SourceURL = sourceURL;
		DestDir = destDir;
		DestFileName = destFileName;
		context = ctx;
		runAfterComplete = runafterComplete;
		RenameAfterComplete=renameAfterComplete;
	}

	public void StartDownload() {
		ThCanceled = false;
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(PersianReshape.reshape(context.getResources().getString(R.string.downloading_please_wait)) + "...");

		pDialog.setIndeterminate(false);
		pDialog.setCanceledOnTouchOutside(false);

		// Cancelling the dialog is the only route to StopThread here; touches outside the dialog
		// do not cancel it.
		pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				StopThread();
			}
		});
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.show();

		ThStartDownload = new Thread(new Runnable() {
			@Override
			public void run() {
				int count;
				try {
					URL url = new URL(SourceURL);
					URLConnection conection = url.openConnection();
					conection.connect();
					int lenghtOfFile = conection.getContentLength();
					// Max is in kilobytes, so a 2,560,000-byte file gives 2500; when the server
					// sends no length, getContentLength returns -1 and integer division makes Max
					// 0.
					int Max = lenghtOfFile / 1024;
					pDialog.setMax(Max);
					InputStream input = new BufferedInputStream(url.openStream(), 8192);
					File destFolder = new File(DestDir);
					destFolder.mkdirs();
					OutputStream output = new FileOutputStream(DestDir + "/"+ DestFileName);
					
					// In rename mode the file at the final name is created empty and left in
					// place, while data goes to the _tmp file, which replaces it only after a
					// complete download.
					if (RenameAfterComplete) {
						output.close();
						output = new FileOutputStream(DestDir + "/"	+ DestFileName + "_tmp");
					}
					
					byte data[] = new byte[1024];
					long total = 0;

					while ((count = input.read(data)) != -1) {

						// Cancellation is checked once per chunk, before that chunk is written;
						// deleting files is left to StopThread.
						if(ThCanceled) {
							output.close();
							input.close();
							return;
						}
						
						total += count;
						// The cast applies to total before the division, giving whole kilobytes:
						// after 10 full chunks total is 10240 and progress is 10, the same unit as
						// Max.
						final int progress = (int) total / 1024;
						((Activity) context).runOnUiThread(new Runnable() {
							  public void run() {
								  pDialog.setProgress(progress);
							  }
							});
						
						output.write(data, 0, count);
					}
					
					output.flush();
					output.close();
					input.close();
					
				
				((Activity)context).runOnUiThread(new Runnable() {
					  public void run() {
						  if (runAfterComplete) {
								try {
								// Before the installer starts, the file at
								// ValueKeeper.DataBasePath/DataBaseName is deleted, and any
								// failure there is ignored.
								File lastDB_File=new File(ValueKeeper.DataBasePath+"/"+	ValueKeeper.DataBaseName);
								if(lastDB_File.exists()){lastDB_File.delete();}
								} catch (Exception e) {}
								
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(DestDir+"/"+DestFileName)),"application/vnd.android.package-archive");
								context.startActivity(intent);
							} else if (RenameAfterComplete) {
								
								
								// Any file already at the final name, including the empty
								// placeholder, is deleted so renameTo can take its place.
								File tmp = new File(DestDir + "/" + DestFileName+ "_tmp");
								if (tmp.exists()) {
									File fl = new File(DestDir +"/"+ DestFileName);
									if (fl.exists()) {fl.delete();}
									tmp.renameTo(fl);
								}
								
							}
						  // Every successful path dismisses the dialog, finishes the hosting
						  // activity and shows a completion toast.
						  pDialog.dismiss();
						  ((Activity)context).finish();
						  Toast.makeText(context,PersianReshape.reshape(context.getResources().getString(R.string.download_completed)), Toast.LENGTH_SHORT).show();
					  }
					});
				} 
				catch (Exception e) {
					Log.e("Error DL : ", String.valueOf(e.getMessage()));
					((Activity)context).runOnUiThread(new Runnable() {
						  public void run() {
							  pDialog.dismiss();
							  MessageBox.Show(context,PersianReshape.reshape(context.getResources().getString(R.string.error_download_file)),null);
							  // On failure both the final and the _tmp files are removed, so no
							  // partial download is left behind.
							  File destFile = new File(DestDir + "/" + DestFileName); 
								if (destFile.exists()) {	destFile.delete(); }
								
								File tmpFile = new File(DestDir + "/" + DestFileName + "_tmp"); 
								if (tmpFile.exists()) { tmpFile.delete(); }
						  }
					});
				}
				
			}
		});
		
		ThStartDownload.start();

	}

	public void StopThread() {
		try {
			ThCanceled = true;
			ThStartDownload.interrupt();
			ThStartDownload = null;
			Toast.makeText(context,	PersianReshape.reshape(context.getResources().getString(R.string.download_canceled)), 1000).show();
			// Deletes the same two files as the error path, on the thread that called StopThread.
			File destFile = new File(DestDir + "/" + DestFileName);
			if (destFile.exists()) {
				destFile.delete();
			}

			File tmpFile = new File(DestDir + "/" + DestFileName + "_tmp");
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		} catch (Exception e) {
			Toast.makeText(context,	PersianReshape.reshape(context.getResources().getString(R.string.error_in_stop_file)), 1000).show();
		}
	}
}
