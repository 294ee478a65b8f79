/*
 * Startup screen. It saves the current FCM token when one exists, records the open time and shows
 * the splash image. After about one second it opens the home screen for a logged-in user or the
 * login screen otherwise, then finishes itself so that back does not return here.
 */
package com.garritia.schoolconnect;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.helper.PrefUtils;

public class SplashActivity extends BaseActivity {

    ImageView imgSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        imgSplash = (ImageView)findViewById(R.id.imgSplash);

        //FCM
        // Fetching FCM registration token
        String token = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token came back, never the token itself.
        Log.e("FcmToken", "FCM Registration Token received: " + (token != null && token.length() > 0));
        // getToken returns null while no token is ready yet; the stored token is then left
        // unchanged.
        if (token != null && token.length() > 0) {
            PrefUtils.setDeviceToken(this, token);
        }

        PrefUtils.setLastAppOpentTime(this);

        try {
            Glide.with(this)
                    .load(R.drawable.splash)
                    .thumbnail(0.1f)
                    .into(imgSplash);
        } catch (Exception ex) {
        }

        // The interval equals the total time, so onFinish fires once after about 1000 ms and
        // onTick has nothing to do.
        new CountDownTimer(1000, 1000) {
            public void onFinish() {

                if (PrefUtils.isLogin(SplashActivity.this)) {
                    Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                    i.putExtra("isFromNotification", "false");
                    startActivity(i);

                    finish();
                } else {
                    // "firstTime" is passed to LoginActivity as the string "true", not a boolean.
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class).putExtra("firstTime","true"));
                    finish();
                }
            }

            public void onTick(long millisUntilFinished) {
                // millisUntilFinished    The amount of time until finished.
            }
        }.start();

    }


}
