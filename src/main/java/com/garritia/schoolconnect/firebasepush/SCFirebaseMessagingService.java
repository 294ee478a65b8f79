/*
 * On each Firebase data message, the service records the message's Type, sets a fixed notice text
 * and loads every stored user row from the local database into masterList. For each row it sends a
 * login request built from that row's stored credentials plus the saved device token, album id and
 * last-fetch date. Each successful response goes to ProcessLoginDATA, which updates the user row
 * on a background thread and saves alerts, circulars, class work and moments. If any of those
 * lists had entries, onPostExecute posts a notification, using a notification channel on Android
 * 8.0 and later and the older builder otherwise. Both paths post under the same id, so a new
 * notice replaces the one already shown.
 */
package com.garritia.schoolconnect.firebasepush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.garritia.schoolconnect.R;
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
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SCFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Reassigned by whichever notification method runs last.
     */
    private PendingIntent pendingIntent;
    /**
     * Rebuilt from the database on every incoming message by fetchUserMaster and then read by
     * getLatestData.
     */
    ArrayList<UserMaster> masterList;
    private String title = "";
    private String body = "";
    /**
     * Holds the "Type" value of the latest message; a message without that key leaves the earlier
     * value in place.
     */
    private String type = "";
    /**
     * Set in onMessageReceived before the database read and read later in onPostExecute, after the
     * network calls return.
     */
    private String MSG = "";
    private Intent intent;

    private long msgID;
    private boolean sound;
    /**
     * A value of 1 selects the five-step vibration pattern in both notification methods; any other
     * value gives a pattern of {0}.
     */
    private int vibration = 0;
    private String lat = "";
    private String longi = "";
    private String productId = "";

    private int mNotificationId;
    /**
     * Used as the small icon on the pre-Oreo path.
     */
    private static int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }

    @Override
    public void onMessageReceived(@Nullable RemoteMessage message) {
        // The parameter is marked nullable; a null message throws at getData, which lands in the
        // catch below, so nothing is fetched.
        super.onMessageReceived(message);

        try {
            Log.e("onMessageReceived", "---" + message.getData());
            Functions.WriteFileLog("FCM RECEIVED");

            // A missing Type key leaves type unchanged instead of clearing it.
            if (message.getData().get("Type") != null) {
                type = message.getData().get("Type");
            }

            // The notice text is fixed; nothing from the payload is shown to the user.
            MSG = "You have received a new message from Campus";
            // The database read and the loop over users run on this thread, but each login call is
            // only enqueued, so this returns before any response arrives.
            fetchUserMaster();
        } catch (Exception e) {
            Log.e("#EXC", e.toString());
        }
    }

    /**
     * Notification path for API 26 and later, which requires a channel; creating a channel whose
     * id already exists is allowed and does not reset the importance the user has set.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendSimpleNotificationOreoPush(String MSG) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id of the channel.
        String channelId = "SchoolConnect";

        // IMPORTANCE_MAX is the highest level a channel can take.
        int importance = NotificationManager.IMPORTANCE_MAX;

        NotificationChannel channel = new NotificationChannel(channelId, "School Connect", importance);

        // Configure the notification channel.
        channel.setDescription(MSG);

        channel.enableLights(true);

        notificationManager.createNotificationChannel(channel);

        //long pattern should alternate between silent and vibrate periods, starting with silent
        //Silent,Vibrate,Silent,Vibrate,Silent
        Intent notifyIntent = new Intent(this, HomeActivity.class).putExtra("isFromNotification", "false");
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0, FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent whose extras are refreshed; FLAG_ONE_SHOT lets that intent fire only once.
        pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        long[] pattern = {0};
        pattern = new long[]{0};

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (vibration == 1) {
            // With these values the device waits 1000 ms, then gives two one-second vibrations
            // separated by one second of silence.
            pattern = new long[]{1000, 1000, 1000, 1000, 1000};
        } else {
            pattern = new long[]{0};
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat
                .Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setChannelId(channelId)
                .setContentTitle("School Connect")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setNumber(1)
                .setSound(defaultSoundUri)
                .setVibrate(pattern)
                .setContentText(MSG)
                .setWhen(System.currentTimeMillis());

        // The fixed id 100 makes a newer notification replace the one shown instead of adding
        // another.
        notificationManager.notify(100, notificationBuilder.build());

    }

    /**
     * Notification path for versions below API 26, built without a channel. High priority lets the
     * notice appear as a heads-up on versions that support it.
     */
    private void sendNotification(String Message) {

        Intent notificationIntent = new Intent(this, HomeActivity.class).putExtra("isFromNotification", "false");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        long[] pattern = {0};
        pattern = new long[]{0};

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (vibration == 1) {
            pattern = new long[]{1000, 1000, 1000, 1000, 1000};
        } else {
            pattern = new long[]{0};
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText("School Connect"))
                .setLargeIcon((BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)))
                .setContentTitle("School Connect")
                .setContentText(Message)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setVibrate(pattern)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationId = new Random().nextInt();
        // Uses the same id 100 as the Oreo path, so the two paths replace each other's notices in
        // the same way.
        notificationManager.notify(100, notificationBuilder.build());
    }

    /**
     * Sends one login per stored user, checking connectivity again before each one; a user reached
     * while offline is skipped, and an empty list sends nothing.
     */
    private void getLatestData() {

        for (int i = 0; i < masterList.size(); i++) {

            if (Functions.isConnected(getApplicationContext())) {
                callLoginAPI(masterList.get(i).UserID, masterList.get(i).Pass, masterList.get(i).pId);
            }
        }
    }


    /**
     * Replaces masterList with one UserMaster per database row. A missing column makes
     * getColumnIndexOrThrow throw, which goes to the catch before getLatestData runs, so no logins
     * are sent.
     */
    private void fetchUserMaster() {
        DatabaseHandler dbh = new DatabaseHandler(SCFirebaseMessagingService.this);
        try {
            masterList = new ArrayList<>();
            dbh.openDataBase();
            Cursor c = dbh.getUserMaster();
            // With an empty table the list stays empty and getLatestData sends nothing.
            if (c != null && (c.getCount() > 0)) {
                c.moveToFirst();
                do {

                    UserMaster model = new UserMaster();
                    model.schoolName = c.getString(c.getColumnIndexOrThrow("schoolName"));
                    model.schoolLogo = c.getString(c.getColumnIndexOrThrow("schoolLogo"));
                    model.pId = c.getString(c.getColumnIndexOrThrow("pId"));
                    model.parentName = c.getString(c.getColumnIndexOrThrow("parentName"));
                    model.studentName = c.getString(c.getColumnIndexOrThrow("studentName"));
                    model.className = c.getString(c.getColumnIndexOrThrow("className"));
                    model.divisionName = c.getString(c.getColumnIndexOrThrow("divisionName"));
                    model.rollNo = c.getString(c.getColumnIndexOrThrow("rollNo"));
                    model.UserID = c.getString(c.getColumnIndexOrThrow("UserID"));
                    model.Pass = c.getString(c.getColumnIndexOrThrow("Pass"));
                    model.instDbValue = c.getString(c.getColumnIndexOrThrow("instDbValue"));
                    model.feesDbName = c.getString(c.getColumnIndexOrThrow("feesDbName"));
                    model.feesEntryType = c.getString(c.getColumnIndexOrThrow("feesEntryType"));
                    model.admissionType = c.getString(c.getColumnIndexOrThrow("admissionType"));
                    model.configProp = c.getString(c.getColumnIndexOrThrow("configProp"));
                    model.localhostProp = c.getString(c.getColumnIndexOrThrow("localhostProp"));
                    model.sectionName = c.getString(c.getColumnIndexOrThrow("sectionName"));
                    model.ssoName = c.getString(c.getColumnIndexOrThrow("ssoName"));
                    model.ssoPass = c.getString(c.getColumnIndexOrThrow("ssoPass"));
                    model.gender = c.getString(c.getColumnIndexOrThrow("gender"));
                    model.profilePhoto = c.getString(c.getColumnIndexOrThrow("profilePhoto"));
                    model.websiteURL = c.getString(c.getColumnIndexOrThrow("websiteURL"));
                    model.isFeesTC = c.getString(c.getColumnIndexOrThrow("isFeesTC"));
                    masterList.add(model);

                } while (c.moveToNext());
            }
            c.close();

            // Runs while the database is still open; the finally block closes it only after every
            // login request has been enqueued.
            getLatestData();

        } catch (Exception e) {
            Log.e("#EXC 1", e.toString());
        } finally {
            dbh.close();
        }
    }

    /**
     * Builds a login request from one user's stored credentials. The album id is looked up per
     * pID, while the last-fetch date is one shared value for all users; firstCall is "N" on this
     * path.
     */
    private void callLoginAPI(final String username, final String password, String pID) {

        try {
            LoginRequest request = new LoginRequest();
            request.userName = username;
            request.password = password;
            // The token stored here by the instance-ID service when Firebase last refreshed it.
            request.deviceKey = PrefUtils.getDeviceToken(getApplicationContext());
            request.deviceType = Functions.getDeviceModel(getApplicationContext());
            request.appVersion = Functions.getVersionName(getApplicationContext());
            request.albumId = PrefUtils.getMomentId(getApplicationContext(), pID);
            request.lastFetchDate = PrefUtils.getLastFetchDate(getApplicationContext());
            request.firstCall = "N";

            Log.e("FMC callLoginAPI Request", request.toString());
            // Keep the password out of the file log
            request.password = null;
            Functions.WriteFileLog("FCM Request " + new Gson().toJson(request));
            // The password is restored before the request is enqueued, because only the serialized
            // copy for the file log has to leave it out.
            request.password = password;

            Call<LoginResponse> call = RestClient.get().doLogin(request);
            call.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // A response with no body, as with an HTTP error status, is ignored.
                    if (response.body() != null) {

                        Functions.WriteFileLog("FCM Response " + new Gson().toJson(response.body()));

                        // Only a status of "success", in any letter case, leads to saving data.
                        if ((response.body().loginStatus).equalsIgnoreCase("success")) {
                            Log.e("FMC callLoginAPI response", response.toString());
                            // Each successful response starts its own task, so with several stored
                            // users several tasks can run and each may post a notification.
                            new ProcessLoginDATA().execute(response.body());
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            Log.e("EXC In HomeActivity", e.toString());
        }
    }

    /**
     * Saves one login response to the local database off the main thread and reports whether it
     * carried any new items.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(LoginResponse... params) {
            // Becomes true only if at least one of the four item lists has an entry.
            boolean hasNewData = false;
            LoginResponse dbResponse = params[0];

            DatabaseHandler dbh = new DatabaseHandler(getApplicationContext());
            try {
                dbh.openDataBase();

                // User Master
                dbh.updateUserMaster(dbResponse.pId, dbResponse.admissionNo, dbResponse.schoolName, dbResponse.schoolLogo, dbResponse.parentName, dbResponse.studentName, dbResponse.className, dbResponse.divisionName, dbResponse.rollNo, dbResponse.instDbValue,
                        dbResponse.feesDbName, dbResponse.feesEntryType, dbResponse.configProp, dbResponse.localhostProp, dbResponse.admissionType, dbResponse.sectionName, dbResponse.ssoName, dbResponse.ssoPass, dbResponse.gender, dbResponse.profilePhoto, dbResponse.websiteURL);

                // Attachments are packed as "@type#name#location~size" per entry
                for (int i = 0; i < dbResponse.ALERT.size(); i++) {
                    hasNewData = true;

                    Alert alert = dbResponse.ALERT.get(i);

                    List<Attachment> attachments = alert.attachments;
                    String allAttachments = "";
                    for (int j = 0; j < attachments.size(); j++) {
                        // For example, attachments (pdf, a.pdf, /x, 20) and (jpg, b.jpg, /y, 35)
                        // give "@pdf#a.pdf#/x~20@jpg#b.jpg#/y~35", and the count passed is "2".
                        allAttachments += "@" + attachments.get(j).fileType + "#" + attachments.get(j).fileName + "#" + attachments.get(j).fileLocation + "~" + attachments.get(j).fileSize;
                    }
                    // Alert Table
                    dbh.saveAlert(dbResponse.pId, dbResponse.instDbValue, alert.alertTransId, alert.alertMessage, alert.sentDate, alert.sentBy, alert.alertTransId, (attachments.size() + ""), allAttachments);
                }

                // Circulars use the same encoding, but take the location from filePath instead of
                // fileLocation.
                for (int i = 0; i < dbResponse.CIRCULAR.size(); i++) {
                    hasNewData = true;
                    Circular circular = dbResponse.CIRCULAR.get(i);

                    List<AttachmentOther> attachments = circular.attachments;
                    String allAttachments = "";
                    for (int j = 0; j < attachments.size(); j++) {
                        allAttachments += "@" + attachments.get(j).fileType + "#" + attachments.get(j).fileName + "#" + attachments.get(j).filePath + "~" + attachments.get(j).fileSize;
                    }

                    // Circular Table
                    dbh.saveCircular(dbResponse.pId, dbResponse.instDbValue, circular.circularTransId, circular.subject, circular.description, circular.sentDate, circular.senderName, (attachments.size() + ""), allAttachments);
                }

                for (int i = 0; i < dbResponse.CLASSWORK.size(); i++) {
                    hasNewData = true;
                    ClassWork studyMaterial = dbResponse.CLASSWORK.get(i);

                    List<AttachmentOther> attachments = studyMaterial.attachments;
                    String allAttachments = "";
                    for (int j = 0; j < attachments.size(); j++) {
                        allAttachments += "@" + attachments.get(j).fileType + "#" + attachments.get(j).fileName + "#" + attachments.get(j).filePath + "~" + attachments.get(j).fileSize;
                    }

                    // ClassWork Table
                    dbh.saveClassWork(dbResponse.pId, dbResponse.instDbValue, studyMaterial.classWorkTransId, studyMaterial.classWorkType,
                            studyMaterial.classWorkDate, studyMaterial.subject, studyMaterial.description, studyMaterial.sentDate,
                            studyMaterial.senderName, (attachments.size() + ""), allAttachments);
                }

                // For moments, the photos list is encoded with imageName and imageLoc, and the
                // album's own image fields are saved next to it.
                for (int i = 0; i < dbResponse.MOMENTS.size(); i++) {
                    hasNewData = true;
                    Moment moment = dbResponse.MOMENTS.get(i);

                    List<Photos> photos = moment.photos;
                    String allAttachments = "";
                    for (int j = 0; j < photos.size(); j++) {
                        allAttachments += "@" + photos.get(j).fileType + "#" + photos.get(j).imageName + "#" + photos.get(j).imageLoc + "~" + photos.get(j).fileSize;
                    }

                    // Moment Table
                    dbh.saveMoment(dbResponse.pId, dbResponse.instDbValue,
                            moment.albumId, moment.albumTitle, moment.albumDesc, moment.imageName, moment.imageLoc, moment.sentDate, moment.sentBy, (photos.size() + ""), allAttachments);
                }

                // Reached only when every save above succeeded; if one throws, the stored date
                // stays the same, so the next request asks again from the earlier date.
                PrefUtils.setLastFetchDate(getApplicationContext());

            } catch (Exception e) {
                Log.e("EXC", e.toString());
                // After an exception no notification is posted, even if some rows were saved
                // before it.
                hasNewData = false;
            } finally {
                // Closed in finally, so the database is released whether or not the saves succeed.
                dbh.close();
            }

            return hasNewData;
        }

        @Override
        protected void onPostExecute(Boolean hasNewData) {
            super.onPostExecute(hasNewData);
            // Nothing is posted when the response carried no items, and the API level picks
            // between the channel path and the older one.
            if (hasNewData) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // MSG is read from the service field when the notice is posted, so it holds
                    // the text set by the most recent message.
                    sendSimpleNotificationOreoPush(MSG);
                } else {
                    sendNotification(MSG);
                }
            }
        }
    }
}
