/*
 * On every broadcast, whatever the intent holds, keeps the receiving context and asks
 * Class_ImageSender to send saved images on its own thread.
 */
package tools.hadi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvezo.remoteprojectmanagement.Class_ImageSender;

public class NetworkStateReceiver extends BroadcastReceiver {

    Context context;
    @Override
    public void onReceive(final Context context, final Intent intent) {

        this.context=context;

        Class_ImageSender.SendSavedImagesInThread(context);

    }

}
