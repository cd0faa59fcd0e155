/*
 * Shows the splash layout; start, called with the tapped view, opens MainActivity and closes this
 * screen.
 */
package net.calmelix.android.internetspeedcheck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import net.calmelix.android.internetspeedcheck.R;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
    }
    public void start(View view) {
        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
        // Disabling the view stops further taps from opening MainActivity again before finish
        // takes effect.
        view.setClickable(false);
        finish();
    }
}
