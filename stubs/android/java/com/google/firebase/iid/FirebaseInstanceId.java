// Stand-in for the Firebase instance-id SDK: gives this install's push token, made once and kept in a private prefs file.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.garritia.schoolconnect.SchoolConnectApplication;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The token is made on the first call of this install and the same one is returned after
     * that. Null while the application object does not exist yet.
     */
    public synchronized String getToken() {
        Context context = SchoolConnectApplication.getInstance();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = "stub-" + UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
