/*
 * Refreshes locally stored school data for every saved account when a broadcast arrives, and posts
 * a notification when anything new comes in. onReceive stores the context and calls
 * fetchUserMaster, which loads the saved accounts from the local database into the static
 * masterList and hands off to getLatestData. For each account, while a connection is available,
 * callLoginAPI sends an asynchronous login request carrying the last fetch date. A successful
 * response goes to the ProcessLoginDATA task, which writes the profile, alerts, circulars, class
 * work and moments to the database in the background. Its result then decides, on the main thread,
 * whether a notification is shown, with a channel-based path on Android 8.0 and later.
 */
package com.garritia.schoolconnect.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectivityChangeReciever extends BroadcastReceiver {
    /**
     * Set in onReceive and used afterwards by every helper and by the background task, so
     * onReceive must run before any of them.
     */
    Context context;
    private int mNotificationId;
    /**
     * Replaced by each notification method before it is used.
     */
    private PendingIntent pendingIntent;
    private Intent intent;
    private boolean sound;
    /**
     * Starts at 0; only the value 1 switches both notification paths to the longer vibration
     * pattern.
     */
    private int vibration = 0;
    /**
     * Static, so all receiver instances share it; fetchUserMaster replaces it with a new list on
     * each call before filling it.
     */
    static ArrayList<UserMaster> masterList;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("onReceive", "ConnectivityChangeReciever");
        this.context = context;
        try {
            // Opens the database, then reads and closes the user cursor right away, before the
            // full load in fetchUserMaster; an exception here skips the fetch and is only logged.
            DatabaseHandler loadDBH = new DatabaseHandler(this.context);
            loadDBH.openDataBase();
            loadDBH.getUserMaster().close();
            loadDBH.close();

            /*
             *
             * Find latest Data for each Inst
             *
             * */
            fetchUserMaster();

        } catch (Exception e) {
            Log.e("EXC onReceive", e.toString());
        }
    }

    /**
     * Runs doInBackground on a worker thread so the database writes stay off the main thread, then
     * runs onPostExecute on the main thread to decide on the notification. It reads the outer
     * receiver's context, so it only works after that receiver's onReceive has run.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(LoginResponse... params) {
            /*
             * 1. Update UserMaster Table
             * 2. Storing Alert data in Db
             * 3. Storing Circular data in Db
             * 4. Storing ClassWork data in Db
             * 5. Storing Moments data in Db
             * */
            LoginResponse loginResponse = params[0];
            // Set once any received item starts being processed, cleared when a save fails
            boolean hasNewData = false;
            // Created before the try so that the finally block can close it whichever step fails.
            DatabaseHandler updateDBH = new DatabaseHandler(context);
            try {

            /* 1.
             * Load | Update UserMaster Table
             * */
                updateDBH.openDataBase();
                // The profile is written first; if this throws, none of the lists below are stored
                // and the task returns false.
                updateDBH.updateUserMaster(loginResponse.pId, loginResponse.admissionNo, loginResponse.schoolName,
                        loginResponse.schoolLogo, loginResponse.parentName, loginResponse.studentName, loginResponse.className,
                        loginResponse.divisionName, loginResponse.rollNo, loginResponse.instDbValue, loginResponse.feesDbName,
                        loginResponse.feesEntryType, loginResponse.configProp, loginResponse.localhostProp, loginResponse.admissionType,
                        loginResponse.sectionName, loginResponse.ssoName, loginResponse.ssoPass, loginResponse.gender, loginResponse.profilePhoto,
                        loginResponse.websiteURL);


                /* 2. Storing Alert data in Db
                 * */
                for (int i = 0; i < loginResponse.ALERT.size(); i++) {
                    hasNewData = true;
                    Alert alert = loginResponse.ALERT.get(i);
                    List<Attachment> attachments = alert.attachments;
                    String attach = "";

                    // Each attachment is appended as @type#name#location~size, so (pdf, a.pdf, /x,
                    // 10) followed by (jpg, b.jpg, /y, 20) gives @pdf#a.pdf#/x~10@jpg#b.jpg#/y~20;
                    // an empty list leaves the empty string and a count of 0.
                    for (int j = 0; j < attachments.size(); j++) {
                        attach = attach + "@" + attachments.get(j).fileType +
                                "#" + attachments.get(j).fileName +
                                "#" + attachments.get(j).fileLocation
                                + "~" + attachments.get(j).fileSize;
                    }

                    // The attachment count is passed as a string built from the list size,
                    // together with the packed attachment string.
                    updateDBH.saveAlert(loginResponse.pId, loginResponse.instDbValue, alert.alertTransId,
                            alert.alertMessage, alert.sentDate, alert.sentBy, alert.alertTransId,
                            "" + attachments.size(), attach);
                }


                /* 3. Storing
                 * circularTransId | subject | description | sentDate | senderName | attachmentCount | attachments (@type#name#path~size)
                 * */
                for (int i = 0; i < loginResponse.CIRCULAR.size(); i++) {
                    hasNewData = true;
                    Circular circular = loginResponse.CIRCULAR.get(i);
                    List<AttachmentOther> attachments = circular.attachments;
                    String attach = "";

                    for (int j = 0; j < attachments.size(); j++) {
                        // Same packing as for alerts, except that the path comes from the filePath
                        // field of AttachmentOther.
                        attach = attach + "@" + attachments.get(j).fileType +
                                "#" + attachments.get(j).fileName +
                                "#" + attachments.get(j).filePath
                                + "~" + attachments.get(j).fileSize;
                    }

                    updateDBH.saveCircular(loginResponse.pId, loginResponse.instDbValue, circular.circularTransId,
                            circular.subject, circular.description, circular.sentDate,
                            circular.senderName, ""+attachments.size(), attach);
                }


            /* 4. Storing ClassWork data in Db
             * */
                for (int i = 0; i < loginResponse.CLASSWORK.size(); i++) {
                    hasNewData = true;
                    ClassWork classwork = loginResponse.CLASSWORK.get(i);
                    List<AttachmentOther> attachments = classwork.attachments;
                    String attach = "";

                    for (int j = 0; j < attachments.size(); j++) {
                        // Uses the same format as circulars, so readers of the stored value can
                        // split every type the same way.
                        attach = attach + "@" + attachments.get(j).fileType +
                                "#" + attachments.get(j).fileName +
                                "#" + attachments.get(j).filePath
                                + "~" + attachments.get(j).fileSize;
                    }


                    updateDBH.saveClassWork(loginResponse.pId, loginResponse.instDbValue, classwork.classWorkTransId,
                            classwork.classWorkType, classwork.classWorkDate, classwork.subject,
                            classwork.description, classwork.sentDate, classwork.senderName,
                            "" + attachments.size(), attach);
                }


            /* 5. Storing Moments data in Db
             * */

                for (int i = 0; i < loginResponse.MOMENTS.size(); i++) {
                    hasNewData = true;
                    Moment moment = loginResponse.MOMENTS.get(i);
                    List<Photos> photos = moment.photos;
                    String attach = "";

                    for (int j = 0; j < photos.size(); j++) {
                        // Photos use the same layout, with imageName and imageLoc in the name and
                        // path slots.
                        attach = attach + "@" + photos.get(j).fileType +
                                "#" + photos.get(j).imageName +
                                "#" + photos.get(j).imageLoc
                                + "~" + photos.get(j).fileSize;
                    }

                    // Besides the packed photo list, the album's own imageName and imageLoc are
                    // stored as separate values.
                    updateDBH.saveMoment(loginResponse.pId, loginResponse.instDbValue, moment.albumId,
                            moment.albumTitle, moment.albumDesc, moment.imageName,
                            moment.imageLoc, moment.sentDate, moment.sentBy,
                            "" + photos.size(), attach);
                }

                // Reached only when every save above succeeds. The next callLoginAPI sends this
                // stored date as lastFetchDate, so a failed run leaves the old date in place for
                // the next request.
                PrefUtils.setLastFetchDate(context);

            } catch (Exception e) {
                // Any exception, including one from a null list in the response, stops the
                // remaining items and makes the task report no new data.
                Log.e("EXC", e.toString());
                hasNewData = false;
            } finally {
                // Closes the handler on success and on failure alike.
                updateDBH.close();
            }

            return hasNewData;
        }

        @Override
        protected void onPostExecute(Boolean hasNewData) {
            super.onPostExecute(hasNewData);
            // True only when at least one item was processed and nothing threw; a response with
            // all four lists empty gives false and posts nothing.
            if (hasNewData) {
                // Android 8.0 and later need a notification channel, so those versions take the
                // channel path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendSimpleNotificationOreoPush("You have received a new update from School");
                } else {
                    sendNotification("You have received a new update from School");
                }
            }
        }
    }
    private void fetchUserMaster() {
        DatabaseHandler loadDBH = new DatabaseHandler(context);
        try {
            // A new list is made before the query, so accounts from an earlier broadcast never
            // remain, even if this load fails.
            masterList = new ArrayList<>();
            loadDBH.openDataBase();
            Cursor cursorLoad = loadDBH.getUserMaster();

            // An empty cursor leaves masterList empty, so getLatestData then makes no calls.
            if(cursorLoad != null && cursorLoad.getCount() > 0)
            {
                cursorLoad.moveToFirst();
                do {
                    UserMaster userMaster = new UserMaster();
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // missing, which aborts the whole load; the catch below logs it.
                    userMaster.schoolName          = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("schoolName"));
                    userMaster.schoolLogo          = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("schoolLogo"));
                    userMaster.pId                 = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("pId"));
                    userMaster.parentName          = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("parentName"));
                    userMaster.studentName         = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("studentName"));
                    userMaster.className           = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("className"));
                    userMaster.divisionName        = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("divisionName"));
                    userMaster.rollNo              = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("rollNo"));
                    // The stored login name and password are what callLoginAPI later sends to log
                    // in again.
                    userMaster.UserID         = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("UserID"));
                    userMaster.Pass         = cursorLoad.getString(cursorLoad.getColumnIndexOrThrow("Pass"));

                    masterList.add(userMaster);
                }while (cursorLoad.moveToNext());
            }
            cursorLoad.close();

            // Called inside the try, so it runs only when the whole cursor was read without error.
            getLatestData();
        }catch ( Exception e){
            Log.e("#EXC 1", e.toString());
        } finally {
            // Closes the database whether or not the load or the fetch calls threw.
            loadDBH.close();
        }
    }

    private void getLatestData(){
        // Connectivity is checked once for each account, so with three saved accounts and no
        // connection the no-internet toast is shown three times.
        for(int i = 0; i < masterList.size(); i++) {
            if (Functions.isConnected(context)) {
               // enqueue returns at once, so the tag count below runs before this account's
               // response has been stored.
               callLoginAPI(masterList.get(i).UserID, masterList.get(i).Pass, masterList.get(i).pId);

                try {
                    DatabaseHandler fetchDBH = new DatabaseHandler(context);
                    // The tag count is looked up with a key made of pId and instDbValue joined by
                    // #.
                    fetchDBH.getNewTagCount(masterList.get(i).pId+"#"+masterList.get(i).instDbValue);

                fetchDBH.close();
                } catch (Exception e) {
                    Log.e("#Exc in FindNewTag", e.toString());
                }

            } else {
                Functions.NoInternetToast(context);
            }
        }
    }

    /**
     * Logs in again with the stored credentials to pull updates. With firstCall set to N, the
     * request carries this account's last moment id and the last fetch date.
     */
    private void callLoginAPI(String userName, String pass, String pId) {
        try {
            LoginRequest request = new LoginRequest();
            request.userName = userName;
            request.password = pass;
            request.deviceKey = PrefUtils.getDeviceToken(context);
            request.deviceType = Functions.getDeviceModel(context);
            request.appVersion = Functions.getVersionName(context);
            // The moment id is kept per pId, while the last fetch date is one value shared by all
            // accounts.
            request.albumId = PrefUtils.getMomentId(context, pId);
            request.lastFetchDate = PrefUtils.getLastFetchDate(context);
            request.firstCall = "N";

            Call<LoginResponse> responseCall = RestClient.get().doLogin(request);
            // Retrofit on Android delivers this callback on the main thread, which is where
            // AsyncTask.execute has to be called.
            responseCall.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    if (response.body() != null) {
                        LoginResponse resObj = response.body();
                        // Storage starts only for a status equal to success, ignoring case; any
                        // other body is dropped.
                        if (resObj.loginStatus.equalsIgnoreCase("success")) {
                            new ProcessLoginDATA().execute(resObj);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {

                }
            });


        } catch (Exception e) {
            Log.e("EXC In Connect Recvr", e.toString());
        }
    }

    /**
     * Creates or reuses the channel whose id is the DB_NAME constant, then posts a notification at
     * maximum importance that opens HomeActivity.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void sendSimpleNotificationOreoPush(
            String desc) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_MAX;

        // Creating a channel whose id already exists does not add a second one, so repeated calls
        // are harmless; the builder below must use the same id.
        NotificationChannel nc = new NotificationChannel(AppConstants.DB_NAME, "School Connect", importance);
        nc.setDescription(desc);
        nc.enableLights(true);
        nm.createNotificationChannel(nc);

        Intent intent = new Intent(context, HomeActivity.class)
                .putExtra("isFromNotification", "true");
        // CLEAR_TOP brings an existing HomeActivity forward and removes activities above it. The
        // PendingIntent built next, with UPDATE_CURRENT and ONE_SHOT, replaces the extras of a
        // pending one and can be fired only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //Pending Intent
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);


        // The first entry is a delay and the rest alternate on and off, so five 1000 ms entries
        // give a one-second wait, then two one-second vibrations with a one-second pause between
        // them.
        long[] vibratePattern = {0};
        if (vibration == 1) {
            vibratePattern = new long[]{1000, 1000, 1000, 1000, 1000};
        }

        //sound and vibration
        Uri default_sound = (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        Notification notification = null;
        int notificationId = new Random().nextInt(8999);

        // The channel id must match the channel created above, or Android 8.0 and later will not
        // show the notification.
        notification = new NotificationCompat.Builder(context, AppConstants.DB_NAME)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setChannelId(AppConstants.DB_NAME)
                .setContentTitle("School Connect")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setNumber(1)
                .setSound(default_sound)
                .setVibrate(vibratePattern)
                .setContentText(desc)
                .setWhen(System.currentTimeMillis())
                .build();

        // Uses the fixed id 100, so a new update replaces a notification that is still showing
        // instead of adding a second one.
        nm.notify(100, notification);

    }

    /**
     * Path for versions before Android 8.0: the same intent, sound and vibration, with high
     * priority in place of channel importance.
     */
    private void sendNotification(String desc) {
        Intent intent = new Intent(context, HomeActivity.class)
                .putExtra("isFromNotification", "true");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //Pending Intent
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);


        //sound and vibration
        long[] vibratePattern = {0};
        if (vibration == 1) {
            vibratePattern = new long[]{1000, 1000, 1000, 1000, 1000};
        }

        Uri default_sound = (RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // This one-argument Builder sets no channel id, which only matters from Android 8.0 on,
        // where this method is not called.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setStyle(new NotificationCompat.BigTextStyle().bigText("School Connect"))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setContentTitle("School Connect")
                .setContentText(desc)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSound(default_sound)
                .setVibrate(vibratePattern)
                .setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationId = new Random().nextInt();
        // Same fixed id 100 as the channel path, so each update replaces the notification before
        // it.
        mNotifyMgr.notify(100, mBuilder.build());

    }

    /**
     * Single place for the small icon used by the older notification path.
     */
    private static int getNotificationIcon() {
        return R.mipmap.ic_launcher;
    }
}
