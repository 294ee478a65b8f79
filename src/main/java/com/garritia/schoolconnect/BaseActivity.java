/*
 * Base screen giving subclasses one "please wait" progress dialog and a Back button that, unless
 * turned off, needs a second press within two seconds to leave.
 */
package com.garritia.schoolconnect;

import android.app.ProgressDialog;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog dialog;

    // Screens that call setShowBackMessage(false) close on the first Back; the others ask for a second press.
    private boolean showBackMessage = true;

    /**
     * Set by the first Back press and cleared by the delayed reset 2000 ms later.
     */
    private boolean backPressedOnce = false;

    public void showProgressDialog(boolean isCancelable)
    {
        // Dismisses a dialog still showing from an earlier call before the reference is replaced,
        // so the old one cannot stay on screen with nothing pointing to it.
        if(dialog != null)
        {
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.msg_please_wait));
        dialog.setCancelable(isCancelable);
        dialog.show();
    }

    public void hideProgressDialog()
    {
        // Does nothing if showProgressDialog was never called.
        if(dialog != null)
            dialog.dismiss();
    }

    public void setShowBackMessage(boolean showBackMessage) {
        this.showBackMessage = showBackMessage;
    }

    @Override
    public void onBackPressed() {
        // Goes straight to the default Back handling when the prompt is off or this is the second
        // press within the window.
        if (!showBackMessage || backPressedOnce) {
            super.onBackPressed();
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

        // The Handler posts to the looper of the thread onBackPressed runs on, the main thread, so
        // the flag is reset on the UI thread 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }
}
