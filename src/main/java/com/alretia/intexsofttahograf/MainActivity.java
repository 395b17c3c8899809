/*
 * Lets the user pick one-driver or two-driver mode and forwards to DriverActivity with the chosen
 * mode. On creation it reads the stored DRIVE_MODE and the EXTRA_CHOOSING flag. A stored mode
 * without the flag sends the user straight on, and the QA GPS setting skips the choice with mode
 * 2. A button press picks the mode, persists it and stops the notification service if the mode
 * changed. It then opens DriverActivity and finishes this screen.
 */
package com.alretia.intexsofttahograf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.alretia.intexsofttahograf.util.PersistantStorage;
import com.alretia.intexsofttahograf.util.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public static final String EXTRA_CHOOSING = "EXTRA_CHOOSING";
    public static final String EXTRA_DRIVE_MODE = "EXTRA_DRIVE_MODE";

    private List<ImageButton> driveModes;
    private boolean isChoosing;
    /**
     * Holds -1 when no mode is stored. Values 0 and 1 match the positions of the buttons in
     * driveModes.
     */
    private int driveMode;
    private SoundManager soundManager;
    private static final int DEFAULT_MODE = 0;
    /**
     * Set on ACTION_DOWN and read when the finger lifts.
     */
    private int selectedMode;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the decrement in onDestroy.
        App.activitiesLaunched++;
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);


        // Returning early skips all button setup, so driveModes and soundManager stay null on this
        // path.
        if (App.isQA_GPS()){
            // GPS drive mode
            openDriverActivity(2);
            return;
        }

        //driver mode
        final ImageButton oneDriverButton = findViewById(R.id.one_driver_button);
        final ImageButton twoDriverButton = findViewById(R.id.two_drivers_button);
        driveModes = new ArrayList<>();
        driveModes.add(oneDriverButton);
        driveModes.add(twoDriverButton);
        soundManager = SoundManager.getInstance();

        final TextView closedRoads = findViewById(R.id.closed_roads_button);
        closedRoads.setOnClickListener(view -> {
            Intent intent = new Intent(getBaseContext(), ClosedRoadsActivity.class);
            startActivity(intent);
        });
        initProperties();
        // The range check guards the list index, since a stored value such as 2 has no matching
        // button.
        if (this.driveMode >= 0 && this.driveMode <= driveModes.size() - 1) {
            driveModes.get(this.driveMode).setSelected(true);
        }

        // A stored mode means the tachograph was already running: go straight to its screen.
        // (App stores its channel id at every start, so the storage is never empty.)
        if (this.driveMode >= 0 && !isChoosing) {
            // openDriverActivity finishes this activity, but onCreate carries on and still wires
            // up the buttons.
            openDriverActivity(driveMode);
        }

        View.OnTouchListener modeTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Any button other than the one-driver button maps to mode 1.
                        selectedMode = view.getId() == R.id.one_driver_button ? 0 : 1;
                        view.setSelected(true);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        view.setSelected(false);
                        if (driveMode >= 0) {
                            // The pressed highlight is cleared first, then the stored mode's
                            // button is selected again, so the current mode stays marked.
                            driveModes.get(driveMode).setSelected(true);
                        }
                        // Runs on every ACTION_UP, wherever the finger is lifted.
                        chooseMode();
                        break;
                    }
                }
                // Consuming every event means click listeners on these buttons never fire.
                return true;
            }
        };

        for (int i = 0; i < driveModes.size(); i++) {
            driveModes.get(i).setOnTouchListener(modeTouchListener);
        }
    }

    private void chooseMode() {
        chooseDriverMode(selectedMode);
        soundManager.playButtonClickSound();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.activitiesLaunched--;

    }

    /**
     * Back presses are ignored on this screen.
     */
    @Override
    public void onBackPressed() {    }


    public void initProperties() {
        this.isChoosing = getIntent().getBooleanExtra(EXTRA_CHOOSING, false);
        final String driverModeString = PersistantStorage.getProperty("DRIVE_MODE");
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        this.driveMode = driverModeString == null ? -1 : Integer.parseInt(driverModeString);
    }

    public void setDriverMode(int driverMode) {
        this.driveMode = driverMode;
        PersistantStorage.addProperty("DRIVE_MODE", String.valueOf(driverMode));
    }

    /**
     * перезапуск активности, если соответствующая кнопка нажата при выбранном режиме
     * водителя
     */
    public void chooseDriverMode(int mode) {
        // Example: with 0 stored, tapping two-driver stops the service, stores "1" and opens
        // DriverActivity with 1. Tapping two-driver again only reopens it.
        if (driveMode != mode) {
            refreshNotificationService();
            driveMode = mode;
            setDriverMode(driveMode);
        }
        openDriverActivity(driveMode);
    }

    private void clearProperties() {
        PersistantStorage.addProperty("ACTIVE_COUNT", Integer.toString(0));
    }

    private void refreshNotificationService() {
        Intent intent = new Intent("com.alretia.tahograf.service.NOTIFICATION_SERVICE");
        // Limiting the intent to this app's package makes stopService target only this app's own
        // service.
        intent.setPackage(getPackageName());
        stopService(intent);
    }

    private void openDriverActivity(int mode) {
        // A missing mode (-1) falls back to 0 and is persisted, so the next start opens one-driver
        // mode directly.
        if (mode < DEFAULT_MODE) {
            mode = DEFAULT_MODE;
            setDriverMode(DEFAULT_MODE);
        }
        Intent intent = new Intent(MainActivity.this, DriverActivity.class);
        // Calling finish after startActivity removes this chooser from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_DRIVE_MODE, mode);
        startActivity(intent);
        finish();
    }
}
