/*
 * Starts Service_RPM on every broadcast it receives, without checking the intent's action or
 * extras.
 */
package tools.hadi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvezo.remoteprojectmanagement.Service_RPM;

public class MyStartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, Service_RPM.class);
        context.startService(service);
    }

}
