/*
 * A background service that, once started, checks every hour for pending progress images and
 * uploads them to the web service. onStartCommand posts runCheckPendingImage on a Handler, and the
 * runnable reposts itself after INTERVAL. When the Images folder under ValueKeeper.DataBasePath
 * has files and the hour is 8 to 21, sendPic uploads them one at a time, deleting each file after
 * the server accepts it. The static isFirstRun flag together with isPMSServiceRunning stops a
 * second start from scheduling a second loop.
 */
package com.torvezo.remoteprojectmanagement;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import tools.hadi.FileHelper;
import tools.hadi.MessageBox;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class Service_RPM extends Service {
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000. The L suffixes keep the arithmetic in
     * long.
     */
    long INTERVAL = 60L * 60L * 1000L;
    Handler handler = new Handler();
    /**
     * Static, so it lasts across service instances within the same process and resets only when
     * the process restarts.
     */
    public static boolean isFirstRun = true;
    Context context;
    Runnable runCheckPendingImage;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;

        // A later start command while the loop is active only logs and returns, so only one
        // runnable is scheduled.
        if (isFirstRun || !isPMSServiceRunning()) {
            isFirstRun = false;
            ValueKeeper.ShowDebugLog(null, "RPM Service ONSTARTCOMMAND");
            runCheckPendingImage = new Runnable() {
                @Override
                public void run() {
                    try {
                        File imagesDir = new File(ValueKeeper.DataBasePath
                                + "/Images");
                        int hour = Calendar.getInstance().get(
                                Calendar.HOUR_OF_DAY);
                        // The condition passes only for hours 8 to 21. If the folder is missing,
                        // list() returns null, and the resulting exception is caught.
                        if (imagesDir.list().length > 0 && hour > 7 && hour < 22) {
                            File[] files = imagesDir.listFiles();
                            sendPic(files, 0);// ارسال تصويرهاي همگام سازي
                        }
                    } catch (Exception ex) {

                    }
                    // Posted outside the try block, so a failed check still schedules the next
                    // hourly run.
                    handler.postDelayed(runCheckPendingImage,
                            INTERVAL);
                }
            };
            handler.post(runCheckPendingImage);
        } else {
            ValueKeeper.ShowDebugLog(null, "RPM Service Already Running...");
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    /**
     * Uploads files[i] and moves on to the next file only after the server replies "1". A missing
     * file, an encoding error or a rejected upload ends the chain, and the remaining files are
     * left for the next hourly pass.
     */
    private void sendPic(final File[] files, final int i) {
        final WebServiceHelper wHelper = new WebServiceHelper(context);
        final File fl = files[i];
        String ImageStr = "";

        if (fl.exists()) {
            // شماره فعاليت مربوط به تصوير
            String A_ActivityCode = ValueKeeper.Split(fl.getName(), '-')[1];
            String SPS_ProgressID = "";
            // استخراج آخرين پيشرفت ثبت شده  با توجه به شماره فعاليت
            Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB("tblSavedProgressesBySMS2", "A_ActivityCode = " + A_ActivityCode + " AND P_ID = " + ValueKeeper.getProjectID(context, true), "SPS_ID DESC");
            if (cr.getCount() > 0) {
                SPS_ProgressID = cr.getInt(cr.getColumnIndex("SPS_ProgressID")) + "";
            }
            cr.close();
            // تبديل تصوير به رشته اي متشكل از بيت هاي تصوير
            try {
                // If the file cannot be read, the method returns before any upload, so the file is
                // kept.
                ImageStr = FileHelper.encodeFileToBase64Binary(fl
                        .getAbsolutePath());
            } catch (IOException e) {
                return;
            }
            // ثبت تصوير در بانک اطلاعاتي
            wHelper.SendHiddenRequest("SaveProgressImage", new String[]{"base64ImageStr", "ProgressID"},
                    new Object[]{ImageStr, SPS_ProgressID}, -1,
                    new RunnableOnCompletion() {
                        @Override
                        public void run(String[] arResponse) {

                            if (arResponse[0]
                                    .equalsIgnoreCase("1")) {

                                // پاک کردن تصوير
                                fl.delete();

                                // Recursing from the reply callback keeps the uploads strictly one
                                // after another.
                                if (i + 1 < files.length) {
                                    sendPic(
                                            files,
                                            i + 1);
                                } else {
                                    ValueKeeper.ShowDebugLog(null, "Service: All Images Has Been Sent!");
                                }
                            } else {
                                MessageBox.Show(context,
                                        R.string.error,
                                        R.string.error_send_saved_pics,
                                        null, MessageBox.MessageBoxIcon.Error);
                            }
                        }
                    });
        }
    }

    /**
     * Scans the running services for one whose class name matches this class.
     */
    private boolean isPMSServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (Service_RPM.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        ValueKeeper.ShowDebugLog(null, "SERVICE OnSTART");
    }

    @Override
    public void onDestroy() {
        ValueKeeper.ShowErrorLog(null, " Service: OnDestroy...");
        super.onDestroy();
    }
}
