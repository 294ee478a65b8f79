/*
 * Signs a user in. On start it stores the FCM registration token. On submit it refuses a user ID
 * already present in the local user table; otherwise it posts the credentials, device token and
 * last fetch date to the login endpoint. ProcessLoginDATA writes a successful reply to the local
 * database off the main thread: alerts, circulars, class work and moments, each with its
 * attachments packed into one string, then the user record. It then moves the last fetch date
 * forward. Afterwards a forced update may hold the screen under a dialog; otherwise the
 * "firstTime" intent extra decides between opening the home screen and just closing.
 */
package com.garritia.schoolconnect;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.responsepojos.Alert;
import com.garritia.schoolconnect.api.responsepojos.Attachment;
import com.garritia.schoolconnect.api.responsepojos.AttachmentOther;
import com.garritia.schoolconnect.api.responsepojos.Circular;
import com.garritia.schoolconnect.api.responsepojos.ClassWork;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.Moment;
import com.garritia.schoolconnect.api.responsepojos.Photos;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfEditText;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    TfTextView txtLogin, txtForgotPassword;
    TfEditText etUserID, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // getToken can return null before a token exists. Only a non-empty token overwrites the
        // stored one, so an earlier saved token survives a null here.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token exists, never the token itself.
        Log.e("Tester2", "FCM Registration Token received: " + (refreshedToken != null && refreshedToken.length() > 0));
        if (refreshedToken != null && refreshedToken.length() > 0) {
            PrefUtils.setDeviceToken(this, refreshedToken);
        }
        init();
    }

    /**
     * Runs after setContentView so the views exist. Only the two labels get click listeners; the
     * edit texts are read when needed.
     */
    private void init() {
        txtLogin = findViewById(R.id.txtLogin);
        txtLogin.setOnClickListener(this);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtForgotPassword.setOnClickListener(this);
        etUserID = findViewById(R.id.etUserID);
        etPassword = findViewById(R.id.etPassword);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtLogin:
                if (Functions.isConnected(this)) {
                    if (TextUtils.isEmpty(etUserID.getText()) || TextUtils.isEmpty(etPassword.getText())) {
                        MDToast.makeText(this, "Please enter UserID & Password", Toast.LENGTH_LONG, 2).show();
                    } else {
                        // Before any network call, every saved user row is scanned. The match
                        // ignores case and uses the trimmed input, so "AB12 " matches a stored
                        // "ab12" and no request is sent.
                        DatabaseHandler handler = new DatabaseHandler(this);
                        try {
                            boolean userExist = false;
                            handler.openDataBase();
                            Cursor cursor = handler.getUserMaster();
                            if (cursor != null && cursor.getCount() > 0) {
                                // do-while needs the cursor on a row first; the count check above
                                // makes sure an empty table skips the loop.
                                cursor.moveToFirst();
                                do {
                                    String userID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
                                    if (userID.equalsIgnoreCase(etUserID.getText().toString().trim())) {
                                        userExist = true;
                                        break;
                                    }
                                } while (cursor.moveToNext());
                            }
                            if (userExist) {
                                MDToast.makeText(this,  "User already  logged-in", Toast.LENGTH_SHORT, 3).show();
                            } else {
                                callLoginAPI();
                            }
                            // callLoginAPI only enqueues the request, so the cursor can be closed
                            // straight away without affecting the pending call.
                            cursor.close();
                        } catch (Exception e) {
                            Log.e("EXC in login",e.toString());
                        } finally {
                            // The handler is closed on every path, including when the cursor read
                            // throws.
                            handler.close();
                        }
                    }
                } else {
                    Functions.NoInternetToast(this);
                }
                break;
            case R.id.txtForgotPassword:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
        }
    }

    /**
     * Builds the login request from trimmed input and stored preferences, then enqueues it. The
     * progress dialog is hidden in both callbacks before anything else is shown.
     */
    private void callLoginAPI() {
        try {
            showProgressDialog(false);
            LoginRequest objLoginParams = new LoginRequest();
            objLoginParams.userName = etUserID.getText().toString().trim();
            objLoginParams.password = etPassword.getText().toString().trim();
            objLoginParams.deviceKey = PrefUtils.getDeviceToken(this);
            objLoginParams.deviceType = Functions.getDeviceModel(this);
            objLoginParams.appVersion = Functions.getVersionName(this);
            // albumId "0" and firstCall "Y" are sent unchanged with every login from this screen.
            objLoginParams.albumId = "0";
            // The fetch date moves forward only after the background save has succeeded, so after
            // a failed save the next attempt sends the same date again.
            objLoginParams.lastFetchDate = PrefUtils.getLastFetchDate(this);
            objLoginParams.firstCall = "Y";
            Call<LoginResponse> call = RestClient.get().doLogin(objLoginParams);
            call.enqueue( new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        // As on the reset screen, success is judged by the ResponseCode string in
                        // the body, not the HTTP status.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            // The progress dialog is already hidden here, so the database writes
                            // in the task run without a progress indicator.
                            new ProcessLoginDATA().execute(response.body());
                        } else {
                            MDToast.makeText(LoginActivity.this, response.body().resultMsg, Toast.LENGTH_LONG, 3).show();
                        }
                    } else {
                        MDToast.makeText(LoginActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }
                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(LoginActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });

        } catch (Exception e) {
            Log.e("EXC In Login",e.toString());
        }
    }

    /**
     * An inner AsyncTask, so it can reach the activity's fields and methods from every stage.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {
        /**
         * Both values are captured when the task is constructed on the main thread, because
         * doInBackground must not touch views. They hold the field contents at the moment the
         * reply arrived.
         */
        final String localUserID = etUserID.getText().toString().trim();
        final String localUserPassword = etPassword.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginResponse doInBackground(LoginResponse... params) {
            // Only one response is ever passed to execute, so only the first argument is used.
            LoginResponse objPojo = params[0];
            DatabaseHandler dbh = new DatabaseHandler(LoginActivity.this);
            try {
                dbh.openDataBase();
                for (int i = 0; i < objPojo.ALERT.size(); i++) {
                    Alert objAlert = objPojo.ALERT.get(i);
                    List<Attachment> objAttachments = objAlert.attachments;
                    String attachment = "";
                    for (int j = 0; j < objAttachments.size(); j++) {
                        // Each attachment adds "@type#name#location~size". For example, a 10-byte
                        // a.pdf at /x followed by a 20-byte b.jpg at /y gives
                        // "@pdf#a.pdf#/x~10@jpg#b.jpg#/y~20". An empty list gives "" with a count
                        // of "0".
                        attachment += "@" + objAttachments.get(j).fileType + "#" +
                                objAttachments.get(j).fileName + "#" + objAttachments.get(j).fileLocation +
                                "~" + objAttachments.get(j).fileSize;
                    }

                    dbh.saveAlert(objPojo.pId, objPojo.instDbValue, objAlert.alertTransId, objAlert.alertMessage, objAlert.sentDate, objAlert.sentBy,
                            objAlert.alertTransId, objAttachments.size() + "", attachment);
                }
                for (int i = 0; i < objPojo.CIRCULAR.size(); i++) {
                    Circular objCircular = objPojo.CIRCULAR.get(i);
                    List<AttachmentOther> objAttachments = objCircular.attachments;

                    String attachment = "";
                    for (int j = 0; j < objAttachments.size(); j++) {
                        // Uses the same packed format as alerts, but circular attachments provide
                        // filePath where alerts provide fileLocation.
                        attachment += "@" + objAttachments.get(j).fileType + "#" +
                                objAttachments.get(j).fileName + "#" + objAttachments.get(j).filePath +
                                "~" + objAttachments.get(j).fileSize;

                    }

                    dbh.saveCircular(objPojo.pId, objPojo.instDbValue, objCircular.circularTransId, objCircular.subject, objCircular.description, objCircular.sentDate,
                            objCircular.senderName, objAttachments.size() + "", attachment);
                }
                for (int i = 0; i < objPojo.CLASSWORK.size(); i++) {
                    ClassWork objClassWork = objPojo.CLASSWORK.get(i);
                    List<AttachmentOther> objAttachments = objClassWork.attachments;
                    String attachment = "";
                    for (int j = 0; j < objAttachments.size(); j++) {
                        attachment += "@" + objAttachments.get(j).fileType + "#" +
                                objAttachments.get(j).fileName + "#" + objAttachments.get(j).filePath +
                                "~" + objAttachments.get(j).fileSize;
                    }
                    dbh.saveClassWork(objPojo.pId, objPojo.instDbValue, objClassWork.classWorkTransId, objClassWork.classWorkType, objClassWork.classWorkDate,
                            objClassWork.subject, objClassWork.description, objClassWork.sentDate, objClassWork.senderName,
                            objAttachments.size() + "", attachment);
                }

                for (int i = 0; i < objPojo.MOMENTS.size(); i++) {
                    Moment objMoment = objPojo.MOMENTS.get(i);
                    List<Photos> objAttachments = objMoment.photos;
                    String attachment = "";
                    for (int j = 0; j < objAttachments.size(); j++) {
                        // For moments, the name and location slots of the format are filled from
                        // the photo's imageName and imageLoc.
                        attachment += "@" + objAttachments.get(j).fileType + "#" +
                                objAttachments.get(j).imageName + "#" + objAttachments.get(j).imageLoc +
                                "~" + objAttachments.get(j).fileSize;
                    }
                    dbh.saveMoment(objPojo.pId, objPojo.instDbValue, objMoment.albumId, objMoment.albumTitle, objMoment.albumDesc,
                            objMoment.imageName, objMoment.imageLoc, objMoment.sentDate, objMoment.sentBy, objAttachments.size() +
                                    "", attachment);
                }

                // The child last: a failed save leaves none, so the login can be tried again
                dbh.saveUserMaster(objPojo.pId, objPojo.admissionNo, objPojo.schoolName, objPojo.schoolLogo, objPojo.parentName, objPojo.studentName, objPojo.className,
                        objPojo.divisionName, objPojo.rollNo, localUserID, localUserPassword, objPojo.instDbValue, objPojo.feesDbName, objPojo.feesEntryType,
                        objPojo.configProp, objPojo.localhostProp, objPojo.admissionType, objPojo.sectionName, objPojo.ssoName,
                        objPojo.ssoPass, objPojo.gender, objPojo.profilePhoto, objPojo.websiteURL);
                // Reached only if every save above finished without throwing.
                PrefUtils.setLastFetchDate(LoginActivity.this);
            } catch (Exception e) {
                Log.e("EXC",e.toString());
                // null is the failure signal that onPostExecute checks to show the generic error
                // instead of continuing.
                return null;
            } finally {
                // The database is closed both after success and after the early null return.
                dbh.close();
            }
            return objPojo;
        }

        @Override
        protected void onPostExecute(LoginResponse objLoginResponsePojo) {
            super.onPostExecute(objLoginResponsePojo);
            if (objLoginResponsePojo == null) {
                MDToast.makeText(LoginActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                return;
            }
            // A forced update keeps this screen under its dialog
            boolean updateDue = checkUpdate(objLoginResponsePojo.playStoreAppVersion, objLoginResponsePojo.forceUpdate);
            MDToast.makeText(LoginActivity.this, objLoginResponsePojo.resultMsg, Toast.LENGTH_SHORT, 1).show();

            String isApplogin = getIntent().getStringExtra("firstTime");
            // Only the exact extra value "true", in any case, takes the home-screen path. Any
            // other value just closes this screen so the caller is shown again.
            if (isApplogin.equalsIgnoreCase("true")) {
                // The login flag is saved before the update check can return, so it stays set even
                // when the screen remains under the update dialog.
                PrefUtils.setLogin(LoginActivity.this, true);
                if (updateDue) {
                    return;
                }
                Intent homeIntent = new Intent(LoginActivity.this, HomeActivity.class);
                homeIntent.putExtra("isFromNotification", "false");
                startActivity(homeIntent);
                finish();
            } else if (!updateDue) {
                finish();
            }
        }
    }

    /**
     * Returns true, and shows the dialog, only when both strings are non-empty, forceUpdate is "Y"
     * or "true" in any case, and the installed version name differs from newversion ignoring case.
     * Any difference counts, whether higher or lower. For example, installed "1.2", store "1.3"
     * and forceUpdate "y" give true; forceUpdate "N" gives false.
     */
    public boolean checkUpdate(String newversion, String forceUpdate) {
        // Compare version
        if (!newversion.equalsIgnoreCase("") && !forceUpdate.equalsIgnoreCase("")) {
            if ((forceUpdate.equalsIgnoreCase("Y")|| forceUpdate.equalsIgnoreCase("true")) && !Functions.getVersionName(LoginActivity.this).equalsIgnoreCase(newversion)) {
                showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
                return true;
            }
        }
        return false;
    }
    /**
     * The dialog has a single button and cannot be cancelled. The button tries the store app's
     * market scheme first and falls back to the web store page when no app handles that intent.
     */
    private void showUpdateDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Update Available!");
        builder.setMessage(message);
        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garritia.campus.connect"));
                    startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garritia.campus.connect"));
                    startActivity(i);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }
}
