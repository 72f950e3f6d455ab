package org.telrarex.keepliveproc.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast sent to it wakes the :assistant process and starts AssistantService there.
 */
public class AssistantReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AssistantService.class));
    }
}
