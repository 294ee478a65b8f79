/*
 * Takes a campus code and a registered mobile number, sends them to the forgot-password endpoint
 * in the background, and shows the server's first status message in a dialog. The dialog can only
 * be closed with OK. After a success that button also closes the screen; after a refusal the
 * screen stays open for another try. Tapping the campus-code label shows help text in the same
 * kind of dialog without closing anything.
 */
package com.garritia.schoolconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.ForgotPassword;
import com.garritia.schoolconnect.api.responsepojos.ForgotPasswordResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfEditText;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are read only when the submit label is tapped, and their text is trimmed before
     * it is sent.
     */
    TfEditText etSchoolCode, etMobile;
    TfTextView txtSchoolCode, txtLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        init();
    }

    /**
     * Has to run after setContentView, because findViewById searches the layout that call
     * inflated. Only the two labels get click listeners.
     */
    private void init() {
        txtSchoolCode = findViewById(R.id.txtSchoolCode);
        txtSchoolCode.setOnClickListener(this);
        txtLogin=findViewById(R.id.txtLogin);
        txtLogin.setOnClickListener(this);

        etSchoolCode = findViewById(R.id.etSchoolCode);
        etMobile=findViewById(R.id.etMobile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The txtLogin label on this screen acts as the submit button for the reset request.
            case R.id.txtLogin:
                if (Functions.isConnected(this)) {
                    // TextUtils.isEmpty checks the untrimmed text, so a field holding only spaces
                    // passes this check and is sent as an empty string after trim.
                    if (TextUtils.isEmpty(etSchoolCode.getText()) || TextUtils.isEmpty(etMobile.getText())) {
                        MDToast.makeText(this, "Please Enter Registered mobile number with Campus", Toast.LENGTH_LONG, 2).show();
                    }else{
                        callForgotPasswordAPI();
                    }
                } else {
                    Functions.NoInternetToast(this);
                }
                break;
            case R.id.txtSchoolCode:
                // false keeps this screen open after OK, because it only explains where the campus
                // code comes from.
                showAlert("Campus Code is the starting 2 characters of your User ID which is common for all the Parents of respective Campus (e.g - as, cd etc). Please contact Campus if you do not have Campus Code.",false);
                break;
        }
    }
    /**
     * Shows a blocking progress dialog, then enqueues the call so the reply arrives on a callback.
     * Every callback path hides that dialog before it shows a message.
     */
    private void callForgotPasswordAPI() {
        try {
            showProgressDialog(false);
            ForgotPassword object = new ForgotPassword();
            object.schoolCode=etSchoolCode.getText().toString().trim();
            object.mobileNo=etMobile.getText().toString().trim();
            Call<ForgotPasswordResponse> call = RestClient.get().forgotPassword(object);
            call.enqueue( new Callback<ForgotPasswordResponse>() {
                @Override
                public void onResponse(Call<ForgotPasswordResponse> call, Response<ForgotPasswordResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        // The success test uses the ResponseCode string inside the body, not the
                        // HTTP status. Any value other than "200" is treated as a refusal and its
                        // message is shown.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            // true makes the OK button finish this activity, which returns to the
                            // screen that opened it.
                            showAlert(response.body().statusMsg.get(0),true);
                        } else {
                            showAlert(response.body().statusMsg.get(0),false);
                        }
                    } else {
                        // Retrofit gives a null body for non-2xx HTTP replies, so those end up
                        // here with a generic error.
                        MDToast.makeText(ForgotPasswordActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }
                @Override
                public void onFailure(Call<ForgotPasswordResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(ForgotPasswordActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });

        } catch (Exception e) {
            // This catch covers only exceptions thrown while building and enqueuing the request,
            // not anything thrown later inside the callbacks.
            Log.e("EXC In Login",e.toString());
        }
    }

    private void showAlert(String msg, final boolean isActivityFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
                if (isActivityFinish) {
                    finish();
                }

            }
        });
        AlertDialog alert = builder.create();
        // These settings on the built dialog override setCancelable(true) from the builder, so
        // neither Back nor an outside touch can skip the OK handler and its finish step.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }
}
