/*
 * Uploads the images waiting in the Images folder under the database path, on a background thread
 * and one file at a time. Each file's activity code comes from the second "-"-separated part of
 * its name and is matched to the newest saved progress id for the current project. A file with no
 * progress id is skipped. A matching saved comment is sent first, then the image as base64; only a
 * "1" reply deletes the file and moves on to the next, so the chain stops at the first failed
 * upload.
 */
package com.torvezo.remoteprojectmanagement;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;

import tools.hadi.FileHelper;
import tools.hadi.MessageBox;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

public class Class_ImageSender {

    public static void SendSavedImagesInThread(final Context context)
    {
        try {
            // Runs on a separate thread; any failure to create or start it is swallowed.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Without a connection nothing is sent, and the files wait for a later call.
                    if (WebServiceHelper.CheckInternetConnection(context)) {
                        ValueKeeper.ShowWarningLog(null, "Connected");
                        try {
                            final File imagesDir = new File(ValueKeeper.DataBasePath + "/Images");
                            // If the folder is missing, list() returns null and the resulting
                            // exception is swallowed.
                            if (imagesDir.list().length > 0) {
                                ValueKeeper.ShowInfoLog(null, "Send Pending Images Started...");
                                sendPic(context, imagesDir.listFiles(), 0);
                            }
                        } catch (Exception ee) {
                        }
                    } else
                        ValueKeeper.ShowWarningLog(null, "DisConnected");
                }
            });
            t.start();
        }catch (Exception ee){}
    }
    /**
     * i is the index of the file to handle; the next file is taken only after a skip or after the
     * server accepts the current image.
     */
    private static  void sendPic(final Context context,final File[] files, final int i) {
        final WebServiceHelper wHelper =new WebServiceHelper(context);
        final File fl = files[i];
        String ImageStr = "";
        if (fl.exists()) {
            // For example, a file named "IMG-1203-5.jpg" gives activity code "1203"; a name
            // without a "-" throws here.
            final String A_ActivityCode = ValueKeeper.Split(fl.getName(), '-')[1];
            String SPS_ProgressID = "";
            // Rows are read newest first, so the latest progress id saved for this activity and
            // project wins.
            Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB("tblSavedProgressesBySMS2", "A_ActivityCode = " + A_ActivityCode + " AND P_ID = " + ValueKeeper.getProjectID(context, true), "SPS_ID DESC");
            if (cr.getCount() > 0)
                SPS_ProgressID = cr.getInt(cr.getColumnIndex("SPS_ProgressID")) + "";
            cr.close();
            if (SPS_ProgressID.equals("")) {
                if (i + 1 < files.length)
                    sendPic(context, files, i + 1);
                else
                    ValueKeeper.ShowDebugLog(null, "Service: All Images Has Been Sent!");
            } else {
                try {
                    ImageStr = FileHelper.encodeFileToBase64Binary(fl.getAbsolutePath());
                } catch (IOException e) {
                    // A file that cannot be read ends the whole chain, and the remaining files are
                    // left for a later run.
                    return;
                }
                try {
                    //کامنت ذخیره شده
                    Cursor crCmnt = ValueKeeper.GetDBHelper().ReadfromDB("tblSavedComments2", "A_ActivityCode = " + A_ActivityCode);
                    // another project's comment on the same code is not this progress's
                    while (!crCmnt.isAfterLast() && crCmnt.getInt(crCmnt.getColumnIndex("P_ID")) != ValueKeeper.getProjectID(context, true))
                        crCmnt.moveToNext();
                    if (!crCmnt.isAfterLast()) {
                        String cmnt = crCmnt.getString(crCmnt.getColumnIndex("CM_Text"));
                        // The comment request is not awaited before the image is sent, and its
                        // saved row is deleted only on a "1" reply.
                        wHelper.SendHiddenRequest("SaveProgressComment", new String[]{"ProgressID", "CommentStr"}, new Object[]{SPS_ProgressID, cmnt}, -1, new RunnableOnCompletion() {
                            @Override
                            public void run(String[] results) {
                                if (results[0].equals("1")) {
                                    ValueKeeper.GetDBHelper().DeleteFromDB("tblSavedComments2", "A_ActivityCode = " + A_ActivityCode + " AND P_ID = " + ValueKeeper.getProjectID(context, true));
                                    ValueKeeper.ShowInfoLog(null, "Save Comment OK");
                                } else
                                    ValueKeeper.ShowErrorLog(null, "Error Saving Comment");
                            }
                        });
                    }
                    crCmnt.close();
                }catch(Exception ee){}
                wHelper.SendHiddenRequest("SaveProgressImage", new String[]{"base64ImageStr", "ProgressID", "ActivityCode"}, new Object[]{ImageStr, SPS_ProgressID, A_ActivityCode}, -1, new RunnableOnCompletion() {
                    @Override
                    public void run(String[] results) {
                        // On success the uploaded file is deleted and the next index follows; on
                        // failure an error box is shown and the rest wait for a later run.
                        if (results[0].equalsIgnoreCase("1")) {
                            fl.delete();
                            if (i + 1 < files.length)
                                sendPic(context, files, i + 1);
                            else
                                ValueKeeper.ShowDebugLog(null, "Service: All Images Has Been Sent!");
                        } else
                            MessageBox.Show(context, R.string.error, R.string.error_send_saved_pics, null, MessageBox.MessageBoxIcon.Error);
                    }
                });
            }
        }
    }
}
