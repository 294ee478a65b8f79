/*
 * When Firebase issues a new instance-ID token, the service stores it in preferences and, if a
 * network connection is up, sends it to the server once for each user row in the local database,
 * paired with that row's pId and instDbValue. The token travels through the mDeviceToken field, so
 * onTokenRefresh must set it before getUserList and updateDeviceToken read it. Requests run
 * asynchronously, their outcome is not inspected, and any exception along the way is swallowed.
 */
package com.garritia.schoolconnect.firebasepush;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.UpdateDeviceKeyRequest;
import com.garritia.schoolconnect.api.responsepojos.UpdateDeviceKeyResponse;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SCFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Filled by onTokenRefresh and copied by updateDeviceToken into every request it builds.
     */
    private String mDeviceToken = "";
    private SharedPreferences mPrefrence;
    private SharedPreferences.Editor mEditor;

    @Override
    public void onTokenRefresh() {
        try {
            mDeviceToken = FirebaseInstanceId.getInstance().getToken();
            Log.e("System out", "mDeviceToken" + mDeviceToken);

            // A null or empty token stops here, so nothing is stored and no request is sent.
            if (mDeviceToken != null && mDeviceToken.length() > 0) {
                PrefUtils.setDeviceToken(getApplicationContext(), mDeviceToken);

                // When offline, the token is still saved in preferences, but no server update is
                // made from here.
                if (isNetworkAvailable()) {
                    getUserList();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks every row of the user master table and issues one update per row, so an empty table
     * sends nothing.
     */
    private void getUserList() {
        String pID = "", instDBvalue = "";
        DatabaseHandler dbh = new DatabaseHandler(getApplicationContext());
        try {
            dbh.openDataBase();
            Cursor c = dbh.getUserMaster();
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    pID = c.getString(c.getColumnIndexOrThrow("pId"));
                    instDBvalue = c.getString(c.getColumnIndexOrThrow("instDbValue"));
                    updateDeviceToken(pID, instDBvalue);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {

        } finally {
            // The database is closed in finally, so it is released even when reading a row throws.
            dbh.close();
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void updateDeviceToken(String pID, String instDBvalue) {
        try {
            UpdateDeviceKeyRequest request = new UpdateDeviceKeyRequest();
            request.pId = Functions.getPID(pID);
            request.instDbValue = instDBvalue;
            request.deviceKey = mDeviceToken;
            request.deviceType = Functions.getDeviceModel(getApplicationContext());
            request.appVersion = Functions.getVersionName(getApplicationContext());

            Call<UpdateDeviceKeyResponse> responseCall = RestClient.get().updateDeviceKey(request);
            // Enqueue returns at once and runs the call in the background; both callbacks are
            // empty, so success and failure are treated alike.
            responseCall.enqueue(new Callback<UpdateDeviceKeyResponse>() {
                @Override
                public void onResponse(Call<UpdateDeviceKeyResponse> call, Response<UpdateDeviceKeyResponse> response) {
                }

                @Override
                public void onFailure(Call<UpdateDeviceKeyResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
        }
    }
}
