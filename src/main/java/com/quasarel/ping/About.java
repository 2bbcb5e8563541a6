/*
 * Shows the info screen and ties its one checkbox to a boolean kept in the default shared
 * preferences under PREF_ANONYMOUS_DATA_COLLECTION; every toggle saves the new value and
 * relaunches the app.
 */
package com.quasarel.ping;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class About extends androidx.appcompat.app.AppCompatActivity {

    private boolean anonymousDataCollection = false;

    /**
     * Starts the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP, so activities above an
     * existing instance of that entry activity are cleared from the task.
     */
    private void restartApp() {
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }

    private void setupHelpCheckBox() {
        // Set before the listener is attached, so restoring the saved state neither writes the
        // preference nor restarts the app.
        helpCheckBox.setChecked(anonymousDataCollection);
        helpCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(About.this);
                final SharedPreferences.Editor editor = prefs.edit();
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // restart below already sees the new value.
                if (isChecked) {
                    editor.putBoolean("PREF_ANONYMOUS_DATA_COLLECTION", true);
                    editor.apply();
                } else {
                    editor.putBoolean("PREF_ANONYMOUS_DATA_COLLECTION", false);
                    editor.apply();
                }
                restartApp();
            }
        });
    }

    private CheckBox helpCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Reads false when the key was never written.
        anonymousDataCollection = prefs.getBoolean("PREF_ANONYMOUS_DATA_COLLECTION", false);
        helpCheckBox = findViewById(R.id.checkBoxHelpInUserExperience);
        setupHelpCheckBox();
    }

}
