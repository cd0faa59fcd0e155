/*
 * Routes the app launch by reading the first-start flag through SharedPref. When the flag is false
 * it opens MainActivity, otherwise SplashScreenActivity, and then it closes itself.
 */
package net.calmelix.android.internetspeedcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import net.calmelix.android.internetspeedcheck.util.SharedPref;

public class ParentSplashActivity extends AppCompatActivity {
    SharedPref sharedPref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = new SharedPref(this);
        // getting if first start simple
        if (!sharedPref.getisFirst()) {
            // start main activity here
            startActivity(new Intent(ParentSplashActivity.this, MainActivity.class));
            // Finishing keeps this routing screen off the back stack, so Back from the next screen
            // does not return here.
            finish();
        } else {
            // start other activity here
            startActivity(new Intent(ParentSplashActivity.this, SplashScreenActivity.class));
            finish();
        }
    }
}
