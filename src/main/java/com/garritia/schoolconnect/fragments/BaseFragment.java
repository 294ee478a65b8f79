/*
 * Base fragment that holds its host activity and one progress dialog for subclasses to share.
 * setBaseActivity must be called before showProgressDialog, because that method uses the activity
 * both as the dialog's context and as the source of its message.
 */
package com.garritia.schoolconnect.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.R;

public class BaseFragment extends Fragment {

    private BaseActivity baseActivity;

    private ProgressDialog dialog;

    protected View view;

    public BaseActivity getBaseActivity() { return baseActivity;
    }

    public void setBaseActivity(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dismisses any dialog still showing before making a new one, so at most one is visible;
     * hideProgressDialog dismisses whichever was made last.
     */
    public void showProgressDialog(boolean isCancelable)
    {
        if(dialog != null)
        {
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        dialog = new ProgressDialog(baseActivity);
        dialog.setMessage(baseActivity.getString(R.string.msg_please_wait));
        dialog.setCancelable(isCancelable);
        dialog.show();
    }

    public void hideProgressDialog()
    {
        if(dialog != null)
            dialog.dismiss();
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onFragmentBackPress(){ return false;}
}
