/*
 * Lets the user choose one-driver or two-driver mode, saves it under DRIVE_MODE in
 * PersistantStorage and passes it to DriverActivity as an extra. Creation increments
 * App.activitiesLaunched and onDestroy decrements it. In QA GPS mode the screen jumps straight to
 * DriverActivity with mode 2. Otherwise it highlights the saved mode and skips itself when storage
 * holds any property and choosing was not requested. Releasing a mode button saves the mode if it
 * changed and opens DriverActivity, and this activity finishes.
 */
package com.alretia.tahograf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alretia.tahograf.util.PermissionManager;
import com.alretia.tahograf.util.PersistantStorage;
import com.alretia.tahograf.util.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

	/** You can pass this extra through Intent to force activity to draw choose mode screen. */
    public static final String EXTRA_CHOOSING = "EXTRA_CHOOSING";
    /**
     * Carries the mode to DriverActivity: 0 from the one-driver button and 1 from the other.
     */
    public static final String EXTRA_DRIVE_MODE = "EXTRA_DRIVE_MODE";

    private static final int DEFAULT_MODE = 0;
	private boolean isChoosing;
    private int driveMode;
    private int selectedMode;
    private List<ImageButton> driveModes;
	private Handler mHandler = new Handler();
    private SoundManager soundManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        App.activitiesLaunched++;
        setContentView(R.layout.activity_main);

        if (App.isQA_GPS()) {
            openDriverActivity(2);
            return;
        }

        ImageButton oneDriver = (ImageButton) findViewById(R.id.one_driver_button);
        ImageButton twoDrivers = (ImageButton) findViewById(R.id.two_drivers_button);
        driveModes = new ArrayList<>();
        driveModes.add(oneDriver);
        driveModes.add(twoDrivers);
        soundManager = SoundManager.getInstance();

        PermissionManager permissionManager = new PermissionManager();
        permissionManager.settingPermission(getApplicationContext());

        TextView closedRoadsButton = (TextView) findViewById(R.id.closed_roads_button);
        closedRoadsButton.setOnClickListener((view) -> {
            startActivity(new Intent(getBaseContext(), ClosedRoadsActivity.class));
        });
			initProperties();
			// A saved value of -1, meaning none, or any out-of-range value highlights no button.
			if (driveMode >= 0 && driveMode <= driveModes.size() - 1) {
				driveModes.get(driveMode).setSelected(true);
			}
			// Any stored property triggers the skip, not only DRIVE_MODE; with no saved mode
			// openDriverActivity falls back to the default. onCreate still goes on to attach the
			// touch listeners after this call.
			if (PersistantStorage.size() > 0 && !isChoosing) {
				openDriverActivity(driveMode);
		    }


        View.OnTouchListener modeTouchListener = new View.OnTouchListener()  {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The touched button is shown as selected while it is pressed, as a
                        // preview.
                        selectedMode = view.getId() ==  R.id.one_driver_button ? 0 : 1;
                        view.setSelected(true);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        view.setSelected(false);
                        // Release clears the press highlight and re-highlights the saved mode. The
                        // check avoids index -1 when nothing has been saved.
                        if(driveMode >= 0){
                            driveModes.get(driveMode).setSelected(true);
                        }
                        chooseMode();
                        break;
                    }
                }
                // Returning true consumes the whole gesture, so the release reaches this listener.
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
	 * Initialize activity's properties.
	 */
	public void initProperties() {
		final Intent intent = getIntent();
		isChoosing = intent.getBooleanExtra(EXTRA_CHOOSING, false);
        final String value = PersistantStorage.getProperty("DRIVE_MODE");
        // Integer.valueOf throws NumberFormatException if the stored text is not numeric.
        driveMode = value == null ? -1 : Integer.valueOf(value);
	}

	/** Save chosen drive mode. */
	public void setDriverMode(int driveMode) {
		this.driveMode = driveMode;
		PersistantStorage.addProperty("DRIVE_MODE", String.valueOf(driveMode));
	}

    public void chooseDriverMode(int mode) {
        // Only a changed mode stops the notification service and is written to storage; choosing
        // the same mode just reopens DriverActivity.
        if (this.driveMode != mode) {
            refreshNotificationService();
                this.driveMode = mode;
                setDriverMode(driveMode);
        }
        openDriverActivity(driveMode);
    }

    private void clearProperties() {
        PersistantStorage.addProperty("ACTIVE_COUNT", Integer.toString(0));
	}

    private void refreshNotificationService() {
	    Intent service = new Intent("com.alretia.tahograf.service.NOTIFICATION_SERVICE");
	    // Setting the package makes the action-based intent explicit, which stopService requires
	    // on newer platform versions.
	    service.setPackage(getPackageName());
	    stopService(service);
    }

    private void openDriverActivity(int mode) {
        // A negative mode means none was saved, so 0 is used and stored for later launches.
        if (mode < 0) {
            mode = DEFAULT_MODE;
            setDriverMode(mode);
        }
	    final Intent intent = new Intent(this, DriverActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.putExtra(EXTRA_DRIVE_MODE, mode);
	    startActivity(intent);
	    // Finishing removes this screen from the back stack once DriverActivity starts.
	    finish();
    }

			/**
			 * Back presses are ignored on this screen.
			 */
			@Override
	public void onBackPressed() {
	}
}
