/*
 * Base fragment that funnels several local broadcasts into one abstract onReceive hook. A subclass
 * calls initBroadcast to create a receiver and register it with the app's LocalBroadcastManager
 * for four actions. onDestroyView unregisters that receiver, and onAttach keeps the attached
 * Context in a field for subclasses.
 */
package com.alretia.intexsofttahograf.fragment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alretia.intexsofttahograf.App;

public abstract class BroadcastFragment extends Fragment {

    protected BroadcastReceiver broadcastReceiver;

    protected Context context;

    /**
     * Main View of Fragment.
     */
    protected View view;

    /**
     * Init BroadcastReceiver.
     */
    protected void initBroadcast() {
        // The anonymous receiver only forwards to the fragment's own onReceive, so subclasses
        // override one method instead of building receivers.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BroadcastFragment.this.onReceive(context, intent);
            }
        };

        final LocalBroadcastManager localBroadcastManager = App.getLocalBroadcastManager();
        // One receiver is registered once per filter, so each of the four actions reaches the same
        // hook, and the single unregister call in onDestroyView removes every registration.
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TICK"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.TIME13_MODE_ONLY"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.BUTTON_DB_ANIMATE"));
        localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter("com.alretia.BUTTON_WB_ANIMATE"));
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

    /**
     * Handle received broadcast.
     * @param context   Context
     * @param intent    Intent
     */
    protected abstract void onReceive(Context context, Intent intent);
}
