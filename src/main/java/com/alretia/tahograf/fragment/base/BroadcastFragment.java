/*
 * Forwards a fixed set of local broadcasts to an abstract onReceive that subclasses implement.
 * initBroadcast builds one receiver and registers it for four actions on the app's
 * LocalBroadcastManager. onDestroyView unregisters that receiver, so a subclass should call
 * initBroadcast once for each view it creates. onAttach keeps the host context for subclasses to
 * use.
 */
package com.alretia.tahograf.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alretia.tahograf.App;

/**
 * Base class for fragment that receive broadcasted events
 *
 */
public abstract class BroadcastFragment extends Fragment {

    /**
     * Created by initBroadcast and registered under four filters;
     * LocalBroadcastManager.unregisterReceiver drops every filter of a receiver, so the one
     * unregister in onDestroyView stops all four actions.
     */
    protected BroadcastReceiver broadcastReceiver;

    protected View view;
    protected Context context;

    /**
     * Method - to implement to process the broadcast
     *
     * @param context The Context in which the receiver is running
     * @param intent  The Intent being received
     */
    protected abstract void onReceive(Context context, Intent intent);

    protected void initBroadcast() {
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The qualified call reaches the fragment's abstract method rather than recursing
                // into this anonymous receiver's own onReceive.
                BroadcastFragment.this.onReceive(context, intent);
            }
        };

        // The same receiver instance gets one separate filter for each action.
        LocalBroadcastManager broadcastManager = App.getLocalBroadcastManager();
        broadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TICK"));
        broadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TIME13_MODE_ONLY"));

        broadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.BUTTON_DB_ANIMATE"));
        broadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.BUTTON_WB_ANIMATE"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        App.getLocalBroadcastManager().unregisterReceiver(broadcastReceiver);
    }
}
