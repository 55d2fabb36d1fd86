package com.torvezo.remoteprojectmanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import server.StandInServer;
import tools.hadi.ValueKeeper;

/** The host's part of a run: the stand-in server, the app's fresh state, the main looper, SMS and screenshots. */
public final class AppRun {

    public static StandInServer server;

    public static StandInServer start() throws Exception {
        return start(null);
    }

    /** Starts the stand-in (on the seed file, or null for its own) on a free port and points the app at it, with the app's static state fresh. */
    public static StandInServer start(File seed) throws Exception {
        for (String name : new String[]{"dbHelperGlobal", "MobileNo", "face", "faceKoodak"}) {
            Field f = ValueKeeper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("MobileNo") ? "" : null);
        }
        ValueKeeper.ResetAllStaticVariables();
        ValueKeeper.DataBasePath = Environment.getExternalStorageDirectory() + "/data/data/com.torvezo.RemoteProjectManagement";
        ValueKeeper.ApkDirectory = ValueKeeper.DataBasePath + "/apk";
        server = StandInServer.start(0, seed);
        ValueKeeper.ServerURL = server.serviceUrl();
        ValueKeeper.BaseServerURL = server.baseUrl();
        ValueKeeper.ImageBaseURL = server.imageBaseUrl();
        ValueKeeper.LogoBaseURL = server.logoBaseUrl();
        ValueKeeper.InternetCheckURL = server.baseUrl();
        return server;
    }

    public static void stop() {
        if (server != null)
            server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds (worker threads answer meanwhile); false on time-out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            if (System.nanoTime() > end)
                return false;
            Thread.sleep(40);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the class, and launches it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> cls) throws InterruptedException {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent in;
            while (found[0] == null && (in = nextStarted()) != null)
                if (in.getComponent() != null && in.getComponent().getClassName().equals(cls.getName()))
                    found[0] = in;
            return found[0] != null;
        }, 20000);
        if (found[0] == null)
            throw new AssertionError("not started: " + cls.getSimpleName());
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /**
     * The panel's side of the last SMS the app sent from the phone of the mobile number: the stand-in
     * answers, and its reply arrives as an SMS from the number the app sent to.
     */
    public static String relaySms(String fromMobile) {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        String text, to;
        if (sms.getLastSentMultipartTextMessageParams() != null) {
            text = String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
            to = sms.getLastSentMultipartTextMessageParams().getDestinationAddress();
            sms.clearLastSentMultipartTextMessageParams();
        } else if (sms.getLastSentTextMessageParams() != null) {
            text = sms.getLastSentTextMessageParams().getText();
            to = sms.getLastSentTextMessageParams().getDestinationAddress();
            sms.clearLastSentTextMessageParams();
        } else
            throw new AssertionError("no SMS sent");
        String reply = server.handleSms(fromMobile, text);
        if (reply != null)
            receiveSms(to, reply);
        return text;
    }

    /** Delivers an SMS_RECEIVED broadcast from the number, in UCS-2 SMS-DELIVER PDUs of 70 characters. */
    public static void receiveSms(String from, String body) {
        int parts = (body.length() + 69) / 70;
        Object[] pdus = new Object[parts];
        for (int i = 0; i < parts; i++)
            pdus[i] = deliverPdu(from, body.substring(i * 70, Math.min(body.length(), i * 70 + 70)));
        Intent in = new Intent("android.provider.Telephony.SMS_RECEIVED");
        in.putExtra("pdus", pdus);
        in.putExtra("format", "3gpp");
        freshSmsReceiver();
        app().sendOrderedBroadcast(in, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Android makes a new manifest receiver for every broadcast; Robolectric keeps one, whose fields
     * (the SMS receiver adds each body to its field) would carry over: a fresh one for each SMS.
     */
    private static void freshSmsReceiver() {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : new java.util.ArrayList<>(shadowOf(app()).getRegisteredReceivers()))
            if (w.broadcastReceiver instanceof BroacatReciever_ProjectManagement)
                app().unregisterReceiver(w.broadcastReceiver);
        android.content.IntentFilter filter = new android.content.IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(999);
        app().registerReceiver(new BroacatReciever_ProjectManagement(), filter);
    }

    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean intl = from.startsWith("+");
        String digits = intl ? from.substring(1) : from;
        out.write(0x00);                       // no SMSC
        out.write(0x04);                       // SMS-DELIVER
        out.write(digits.length());
        out.write(intl ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(hi << 4 | lo);
        }
        out.write(0x00);                       // PID
        out.write(0x08);                       // UCS-2
        for (int i = 0; i < 7; i++)
            out.write(0x00);                   // time stamp
        byte[] ud = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        out.write(ud.length);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }

    /** Writes a PNG of the view tree to target/screenshots/NAME.png. */
    public static File shot(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }

    public static File shot(Activity activity, String name) throws Exception {
        return shot(activity.getWindow().getDecorView().getRootView(), name);
    }

    private AppRun() {
    }
}
