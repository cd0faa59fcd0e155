/*
 * Shows a settings screen whose switch starts or stops the SpeedCheck service. The switch's first
 * state comes from SharedPref's running flag. Each toggle sends one reused Intent to the service
 * with a command code in its "commandType" extra.
 */
package net.calmelix.android.internetspeedcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.Objects;

import net.calmelix.android.internetspeedcheck.R;
import net.calmelix.android.internetspeedcheck.services.SpeedCheck;
import net.calmelix.android.internetspeedcheck.util.SharedPref;

public class SettingsActivity extends AppCompatActivity {

    Switch simpleSwitch;
    Intent myIntent;
    SharedPref sharedPref;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if the toolbar did not become the action bar; otherwise the
        // Up arrow is shown.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        sharedPref = new SharedPref(this);
        // initiate a Switch
        simpleSwitch = findViewById(R.id.switch1);

        // check current state of a Switch (true or false).
        myIntent = new Intent(this, SpeedCheck.class);
        // The state is set before the listener is attached below, so restoring it sends no command
        // to the service.
        simpleSwitch.setChecked(sharedPref.getisRunning());

        // get selected value of a Switch
        simpleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked sends command 1 and unchecked sends command 2. putExtra replaces the
                // earlier value on the shared Intent, so only the latest command goes out.
                if (isChecked) {
                    myIntent.putExtra("commandType", 1);
                    startService(myIntent);
                } else {
                    myIntent.putExtra("commandType", 2);
                    startService(myIntent);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
