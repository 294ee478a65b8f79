/*
 * Shows one student's feed of alerts, circulars, classwork and moments on a tab, read from the
 * local database and refreshed from the server. onCreateView reads the student id, loads the
 * stored credentials with fetchUserMaster, then starts ProcessDATA, which reads the four tables
 * off the main thread; on the main thread getData counts new items and sorts them newest first,
 * and the static adapter receives the list. A swipe or HomeActivity's refresh link calls the login
 * API, and ProcessLoginDATA saves the returned items and runs ProcessDATA again so they appear.
 * The adapter and commonPojos are static, so every instance of this class shares them, and
 * HomeActivity's static badge, refresh link and filter value are shared with the activity.
 */
package com.garritia.schoolconnect.HomeScreens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garritia.schoolconnect.LoginActivity;
import com.garritia.schoolconnect.MyCustomAdapter;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.responsepojos.Alert;
import com.garritia.schoolconnect.api.responsepojos.Attachment;
import com.garritia.schoolconnect.api.responsepojos.AttachmentOther;
import com.garritia.schoolconnect.api.responsepojos.Circular;
import com.garritia.schoolconnect.api.responsepojos.ClassWork;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.Moment;
import com.garritia.schoolconnect.api.responsepojos.Photos;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.enums.DATA_TYPE;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.FragmentSendData;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragmentTwo extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FragmentSendData {
    boolean isContextAvilable = false;
    /**
     * Static, so FilterChanged can reach it without an instance; getData replaces it on every
     * load, so the most recent load by any instance is the one filtered and shown.
     */
    static MyCustomAdapter adapter;
    /**
     * Rebuilt by fetchData on a background thread, then read by getData and handed to the adapter
     * on the main thread in ProcessDATA.onPostExecute.
     */
    static ArrayList<CommonPojo> commonPojos;
    /**
     * Read from the arguments in onCreateView; sendData can change it.
     */
    private String STUDENT_ID = "";
    ListView mainListView;
    boolean isLoading = false;
    /**
     * Index in sortedData of the first item not yet paged into dataItems; set by initlist and
     * advanced by loadMore.
     */
    int next;
    /**
     * Page size used by initlist and loadMore.
     */
    int PAGING = 3;
    /**
     * Shown at the list's end while more pages may remain; loadMore removes it once the data runs
     * out.
     */
    View footerView;
    /**
     * The items paged in so far, taken in order from sortedData.
     */
    ArrayList<CommonPojo> dataItems;
    /**
     * A sorted copy of commonPojos made by initlist; loadMore reads pages from it by index.
     */
    ArrayList<CommonPojo> sortedData;
    /**
     * Used only by fetchUserMaster; the other methods open and close their own local handlers.
     */
    DatabaseHandler handler;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Copied from master by fetchUserMaster and sent by callLoginAPI; they stay "" until a
     * matching user row is found.
     */
    String USER_ID = "", PID = "", PASSWORD = "";
    UserMaster master;
    /**
     * Number of items whose isNew is "true"; getData recounts it and it is shown on HomeActivity's
     * badge.
     */
    int counter = 0;
    View.OnClickListener refreshListener;
    /**
     * Store version from the last refresh response; 0.0 until one parses, which keeps checkUpdate
     * from prompting for any positive installed version.
     */
    double SERVER_APP_VERSION = 0.0;
    ArrayList<UserMaster> masterList;
    /**
     * Held as a field so the Retrofit callback can dismiss the dialog that callLoginAPI showed.
     */
    private ProgressDialog dialog;
    /**
     * The id goes into the fragment's arguments, which the system keeps when it recreates the
     * fragment.
     */
    public static HomeFragmentTwo newInstance(String id) {
        HomeFragmentTwo fragment = new HomeFragmentTwo();
        Bundle args = new Bundle();
        // This key must match the one onCreateView reads back.
        args.putString("studentId", id);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible() guards against calls made before the view exists; init takes the refresh
        // link then. A null adapter or context there is absorbed by the catch below. When shown,
        // the tab takes HomeActivity's refresh link, the badge and counter are cleared, this
        // child's items are marked read, and the current HomeActivity filter is applied again.
        if (isVisible() && isVisibleToUser) {
            HomeActivity.txtRefresh.setOnClickListener(refreshListener);
            try {
                counter = 0;
                HomeActivity.txtNewTag2.setVisibility(View.GONE);
                // A local handler, separate from the field, opened and closed within this block.
                DatabaseHandler handler = new DatabaseHandler(getContext());
                handler.openDataBase();
                // Only the stored flags change; commonPojos keeps its old isNew values until
                // ProcessDATA reloads it.
                handler.updateAllNewTags(STUDENT_ID);
                handler.close();
                Log.e("HomeFragment2 onPause", "updateAllNewTags");
                // Reapplies the filter chosen in HomeActivity, which may have changed while
                // another tab was shown.
                adapter.filterData(HomeActivity.filterValue);
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                Log.e("Exc onPause", ex.toString());
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Expects arguments set by newInstance; "" is used when the key is absent.
        STUDENT_ID = getArguments().getString("studentId", "");
        // init must come first, because ProcessDATA's onPostExecute sets the adapter on
        // mainListView, which init looks up.
        init(view);
        // Runs on the main thread so the credentials are in place before any refresh is started.
        fetchUserMaster();
        // Runs asynchronously; the view is returned before the data arrives and the list is bound
        // later in onPostExecute.
        new ProcessDATA().execute();
        return view;
    }


    /**
     * Runs from ProcessDATA.doInBackground. Reads the rows for STUDENT_ID from four tables in a
     * fixed order: alerts, circulars, classwork, moments. Each row becomes a CommonPojo tagged
     * with its DATA_TYPE, and only the columns of that type are set. Because Collections.sort is
     * stable, items with the same sentDate keep this table order after getData sorts them.
     */
    private void fetchData() {
        // Assigned before any reading, so a failure midway leaves the rows from the tables already
        // read.
        commonPojos = new ArrayList<>();
        DatabaseHandler handler = new DatabaseHandler(getContext());
        try {
            CommonPojo pojo;

            Cursor cursorAlert = handler.getAlert(STUDENT_ID);
            // A null or empty cursor skips the loop; the do-while reads before it moves, so it
            // needs at least one row.
            if (cursorAlert != null && cursorAlert.getCount() > 0) {
                cursorAlert.moveToFirst();
                do {
                    pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.ALERT;
                    // getColumnIndexOrThrow throws when a column is missing; the catch below then
                    // stops reading this and every later table.
                    pojo.alertUniqeId = cursorAlert.getInt(cursorAlert.getColumnIndexOrThrow("alertUniqeId"));
                    pojo.alertTransId = cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("alertTransId"));
                    pojo.alertMessage = cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("alertMessage"));
                    pojo.sentDate = cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("sentDate"));
                    pojo.sentBy = cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("sentBy"));
                    pojo.attachmentCount = cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("attachmentCount"));
                    pojo.attachments = cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("attachments"));
                    pojo.isNew = cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(pojo);
                } while (cursorAlert.moveToNext());
            }
            // Closed whether or not it had rows.
            if (cursorAlert != null) {
                cursorAlert.close();
            }

            Cursor cursorCircular = handler.getCircular(STUDENT_ID);
            if (cursorCircular != null && cursorCircular.getCount() > 0) {
                cursorCircular.moveToFirst();
                do {
                    pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.CIRCULAR;
                    pojo.CircularUniqeId = cursorCircular.getInt(cursorCircular.getColumnIndexOrThrow("CircularUniqeId"));
                    pojo.circularTransId = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("circularTransId"));
                    pojo.subject = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("subject"));
                    pojo.description = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("description"));
                    pojo.sentDate = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("sentDate"));
                    pojo.senderName = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("senderName"));
                    pojo.attachmentCount = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("attachmentCount"));
                    pojo.attachments = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("attachments"));
                    pojo.isNew = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(pojo);
                } while (cursorCircular.moveToNext());
            }
            if (cursorCircular != null) {
                cursorCircular.close();
            }

            Cursor cursorClasswork = handler.getClasswork(STUDENT_ID);
            if (cursorClasswork != null && cursorClasswork.getCount() > 0) {
                cursorClasswork.moveToFirst();
                do {
                    pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.CLASSWORK;
                    // Classwork rows carry no separate unique id; the trans id is read as an int
                    // here, while the other types read theirs as strings.
                    pojo.classWorkTransId = cursorClasswork.getInt(cursorClasswork.getColumnIndexOrThrow("classWorkTransId"));
                    pojo.classWorkType = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("classWorkType"));
                    pojo.classWorkDate = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("classWorkDate"));
                    pojo.subject = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("subject"));
                    pojo.description = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("description"));
                    pojo.sentDate = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("sentDate"));
                    pojo.senderName = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("senderName"));
                    pojo.attachmentCount = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("attachmentCount"));
                    pojo.attachments = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("attachments"));
                    pojo.isNew = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(pojo);
                } while (cursorClasswork.moveToNext());
            }
            if (cursorClasswork != null) {
                cursorClasswork.close();
            }

            Cursor cursorMoment = handler.getMoment(STUDENT_ID);
            if (cursorMoment != null && cursorMoment.getCount() > 0) {
                cursorMoment.moveToFirst();
                do {
                    pojo = new CommonPojo();
                    pojo.DataType = DATA_TYPE.MOMENT;
                    pojo.MomentUniqeId = cursorMoment.getInt(cursorMoment.getColumnIndexOrThrow("MomentUniqeId"));
                    pojo.albumId = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("albumId"));
                    pojo.albumTitle = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("albumTitle"));
                    pojo.albumDesc = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("albumDesc"));
                    pojo.imageName = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("imageName"));
                    pojo.imageLoc = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("imageLoc"));
                    pojo.sentBy = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("sentBy"));
                    pojo.sentDate = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("sentDate"));
                    pojo.photosCount = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("photosCount"));
                    // The photos column holds the same "@type#name#location~size" string that
                    // ProcessLoginDATA builds.
                    pojo.photos = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("photos"));
                    pojo.isNew = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(pojo);
                } while (cursorMoment.moveToNext());
            }
            if (cursorMoment != null) {
                cursorMoment.close();
            }
            // Closed both here and in the catch, so the handler does not outlive this call.
            handler.close();
        } catch (Exception e) {
            // The caller still binds whatever rows were added before the failure.
            Log.e("#EXC Fetch Main Data", e.toString());
            handler.close();
        }
    }

    /**
     * The footer is only inflated here and is never added in this method. loadMore removes it.
     * HomeActivity's static txtRefresh belongs to the tab shown, so init takes its click only when
     * this tab is already shown.
     */
    private void init(View view) {
        // Uses the context's own inflater for the footer, which is not part of the fragment's
        // layout.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the footer's root layout parameters are not applied until a list
        // adds it.
        footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
        mainListView = (ListView) view.findViewById(R.id.mainListView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Unlike a swipe, the refresh link asks callLoginAPI to show a blocking progress dialog.
        refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireContext throws if the fragment has left its activity when the click
                // arrives.
                if (Functions.isConnected(requireContext())) {
                    callLoginAPI(true);
                } else {
                    Functions.NoInternetToast(requireContext());
                }

            }
        };
        if (getUserVisibleHint()) {
            HomeActivity.txtRefresh.setOnClickListener(refreshListener);
        }
    }

    /**
     * Asks to confirm logout of a stored user and, on Yes, deletes that user's data. If no user
     * rows remain it clears the login flag and opens LoginActivity with firstTime set; otherwise
     * it restarts the current activity with its own intent so it reloads with the remaining users.
     * The user comes from getUserMaster, not from the STUDENT_ID row that fetchUserMaster reads.
     */
    private void showAlert() {
        try {
            masterList = new ArrayList<>();
            DatabaseHandler handler = new DatabaseHandler(requireContext());
            handler.openDataBase();
            Cursor cursor = handler.getUserMaster();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cursor.moveToNext();
                UserMaster master = new UserMaster();
                master.schoolName = cursor.getString(cursor.getColumnIndexOrThrow("schoolName"));
                master.schoolLogo = cursor.getString(cursor.getColumnIndexOrThrow("schoolLogo"));
                master.pId = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                master.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parentName"));
                master.studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
                master.className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                master.divisionName = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                master.rollNo = cursor.getString(cursor.getColumnIndexOrThrow("rollNo"));
                master.UserID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
                master.Pass = cursor.getString(cursor.getColumnIndexOrThrow("Pass"));
                master.instDbValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                master.feesDbName = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));
                master.feesEntryType = cursor.getString(cursor.getColumnIndexOrThrow("feesEntryType"));
                master.admissionType = cursor.getString(cursor.getColumnIndexOrThrow("admissionType"));
                master.configProp = cursor.getString(cursor.getColumnIndexOrThrow("configProp"));
                master.localhostProp = cursor.getString(cursor.getColumnIndexOrThrow("localhostProp"));
                master.sectionName = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                master.ssoName = cursor.getString(cursor.getColumnIndexOrThrow("ssoName"));
                master.ssoPass = cursor.getString(cursor.getColumnIndexOrThrow("ssoPass"));
                master.websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteURL"));
                masterList.add(master);
            }
        } catch (Exception ex) {

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage("Are your sure you wish to Logout for " + masterList.get(0).studentName + " ?").setCancelable(true);

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            DatabaseHandler handler = new DatabaseHandler(requireContext());
                            handler.openDataBase();
                            handler.deleteData(masterList.get(0));
                            // Read after the delete, so its count tells whether any user remains.
                            Cursor cursor = handler.getUserMaster();
                            MDToast.makeText(requireContext(), "Logged out successfully for " + masterList.get(0).studentName, Toast.LENGTH_SHORT, 1).show();
                            dialog.dismiss();
                            if (cursor == null || cursor.getCount() == 0) {
                                // The login flag is cleared only when the last user is gone.
                                PrefUtils.setLogin(requireContext(), false);
                                startActivity(new Intent(requireContext(), LoginActivity.class).putExtra("firstTime", "true"));
                                requireActivity().finish();
                            } else {
                                // Starting the activity's own intent again rebuilds its tabs from
                                // the users left in the database.
                                Intent intent = requireActivity().getIntent();
                                requireActivity().finish();
                                startActivity(intent);
                            }
                            // startActivity and finish only schedule work, so closing the handler
                            // after them still runs.
                            handler.close();
                        } catch (Exception ex) {
                            Log.e("#EXC in logout", ex.toString());
                        }
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Both cancel paths are off, so only the Yes and No buttons close the dialog.
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }


    /**
     * Only the id changes; nothing reloads here, so the list keeps the previous student's items
     * until ProcessDATA runs again.
     */
    @Override
    public void sendData(String id) {
        STUDENT_ID = id;
        Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the database off the main thread, then counts, sorts and binds the list on the main
     * thread.
     */
    public class ProcessDATA extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            fetchData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // sortAcc_Date throws on a sentDate it cannot parse; the list may then be left partly sorted.
                getData();
            } catch (Exception ex) {
                Log.e("#EXC getData", ex.toString());
            }
            // getData builds the adapter before it touches the data, so the list is still bound
            // when counting or sorting fails, though the badge may then be stale.
            adapter.addData(commonPojos, true, STUDENT_ID);
            // Setting the adapter again replaces the one bound by an earlier load.
            mainListView.setAdapter(adapter);
        }
    }

    /**
     * Builds a new adapter. It then counts items whose isNew equals "true", ignoring case, from
     * zero; a null isNew throws here. The badge is shown only when at least one item is new.
     * Last it sorts newest first.
     */
    public void getData() {
        adapter = new MyCustomAdapter(getContext());
        counter = 0;
        for (int i = 0; i < commonPojos.size(); i++) {
            // Example: isNew values "true", "TRUE" and "false" give a count of 2.
            if (commonPojos.get(i).isNew.equalsIgnoreCase("true")) {
                counter = counter + 1;
            }
        }
        if (counter == 0) {
            HomeActivity.txtNewTag2.setVisibility(View.GONE);
        } else {
            HomeActivity.txtNewTag2.setVisibility(View.VISIBLE);
            // Concatenating with "" passes a String; setText with a bare int would be read as a
            // resource id.
            HomeActivity.txtNewTag2.setText("" + counter);
        }
        // Sorts the shared list in place; the adapter received it through addData after this
        // returns.
        Collections.sort(commonPojos, new sortAcc_Date());
    }

    /**
     * Builds the first page. It copies and sorts commonPojos into sortedData, puts up to PAGING
     * items into dataItems, and sets next to the number taken. With 5 items and PAGING 3, indexes
     * 0 to 2 are taken, nxt ends at 2 and next is 3; with 2 items next is 2. With no items neither
     * loop runs, nxt stays 0 and next is 1.
     */
    public void initlist() {
        dataItems = new ArrayList<>();
        int nxt = 0;
        sortedData = new ArrayList<>();
        sortedData.addAll(commonPojos);
        Collections.sort(sortedData, new sortAcc_Date());
        // Takes every item when there are fewer than one page, otherwise exactly PAGING.
        if (sortedData.size() < PAGING) {
            for (int i = 0; i < sortedData.size(); i++) {
                dataItems.add(sortedData.get(i));
                nxt = i;
            }
        }
        else {
            for (int i = 0; i < PAGING; i++) {
                dataItems.add(sortedData.get(i));
                nxt = i;
            }
        }
        next = nxt + 1;
    }

    /**
     * Appends the next page of sortedData to dataItems and needs initlist to have run first.
     * Example with 7 items and PAGING 3, next 3: indexes 3 to 5 are added and next becomes 6. The
     * next call adds index 6, then get(7) throws, the catch shows the last-record toast and
     * removes the footer, and next becomes 7. A further call finds 7 is not below 7 and takes the
     * else branch.
     */
    public void loadMore() {

        int index = next;
        // Compares against commonPojos, which has the same size as sortedData while the list is
        // unchanged since initlist.
        if (dataItems.size() < commonPojos.size()) {
            try {
                // The page may run past the end of sortedData; the resulting exception is how the
                // end is detected.
                for (index = next; index < (next + PAGING); index++) {
                    dataItems.add(sortedData.get(index));
                }
            } catch (Exception ex) {
                Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
                mainListView.removeFooterView(footerView);
            }
            adapter.notifyDataSetChanged();
            isLoading = false;
            // index is where the loop stopped, either a full page on or the first index that was
            // out of range.
            next = index;
        } else {
            Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
            mainListView.removeFooterView(footerView);
        }
    }

    // newest first
    public class sortAcc_Date implements Comparator<CommonPojo> {
        /**
         * Day-month-year with a 24-hour clock; Locale.US keeps parsing the same whatever the
         * device locale. Each sort gets a new comparator and so its own SimpleDateFormat.
         */
        DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

        @Override
        public int compare(CommonPojo o1, CommonPojo o2) {
            try {
                // o2 is compared against o1, which gives descending order: an item sent a day
                // later sorts ahead. A null or unparsable sentDate becomes an
                // IllegalArgumentException that stops the sort.
                return f.parse(o2.sentDate).compareTo(f.parse(o1.sentDate));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Loads the user row for STUDENT_ID into master and the credential fields. If several rows
     * match, the last one wins. With no rows, the previous values are kept, which start as "".
     */
    private void fetchUserMaster() {
        try {
            // Stored in the field so the catch below can close it.
            handler = new DatabaseHandler(getContext());
            handler.openDataBase();
            Log.e("student id2", "" + STUDENT_ID);
            // Only rows for STUDENT_ID, so a student id changed by sendData takes effect the next
            // time this runs.
            Cursor cursor = handler.getUserMasterSpecific(STUDENT_ID);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    master = new UserMaster();
                    master.schoolName = cursor.getString(cursor.getColumnIndexOrThrow("schoolName"));
                    master.schoolLogo = cursor.getString(cursor.getColumnIndexOrThrow("schoolLogo"));
                    master.pId = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                    master.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parentName"));
                    master.studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
                    master.className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                    master.divisionName = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                    master.rollNo = cursor.getString(cursor.getColumnIndexOrThrow("rollNo"));
                    master.UserID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
                    master.Pass = cursor.getString(cursor.getColumnIndexOrThrow("Pass"));
                    master.feesDbName = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));
                    master.feesEntryType = cursor.getString(cursor.getColumnIndexOrThrow("feesEntryType"));
                    master.admissionType = cursor.getString(cursor.getColumnIndexOrThrow("admissionType"));
                    master.configProp = cursor.getString(cursor.getColumnIndexOrThrow("configProp"));
                    master.localhostProp = cursor.getString(cursor.getColumnIndexOrThrow("localhostProp"));
                    master.sectionName = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                    master.ssoName = cursor.getString(cursor.getColumnIndexOrThrow("ssoName"));
                    master.ssoPass = cursor.getString(cursor.getColumnIndexOrThrow("ssoPass"));
                    master.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                    master.profilePhoto = cursor.getString(cursor.getColumnIndexOrThrow("profilePhoto"));
                    master.websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteURL"));
                    master.isFeesTC = cursor.getString(cursor.getColumnIndexOrThrow("isFeesTC"));
                    // Overwritten on each row, so the last row's credentials are kept.
                    USER_ID = master.UserID;
                    PID = master.pId;
                    PASSWORD = master.Pass;
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // The handler is closed on both paths; the credentials stay in the fields for
            // callLoginAPI.
            handler.close();
        } catch (Exception e) {
            Log.e("#EXC e", e.toString());
            handler.close();
        }
    }

    /**
     * Static so HomeActivity can call it without an instance; it filters whichever adapter was
     * built last.
     */
    public static void FilterChanged(String filterValue) {
        try {

            // Throws before the first load, when the adapter is still null, and the empty catch
            // ignores that.
            adapter.filterData(filterValue);
        } catch (Exception ex) {
        }
    }


    @Override
    public void onRefresh() {
        // The spinner is stopped at once; the swipe path shows no progress while the request runs.
        swipeRefreshLayout.setRefreshing(false);
        if (Functions.isConnected(getContext())) {
            // Re-reads the credentials first, so a student id changed through sendData is used in
            // the request.
            fetchUserMaster();
            callLoginAPI(false);
        } else {
            Functions.NoInternetToast(getContext());
        }
    }

    /**
     * With showProgressBar true, a non-cancelable progress dialog is held in the dialog field until the
     * callback dismisses it. firstCall "N" and lastFetchDate limit the request to a refresh.
     * Retrofit delivers both callbacks on the main thread.
     */
    private void callLoginAPI(boolean showProgressBar) {
        try {
            if (showProgressBar) {
                dialog = new ProgressDialog(requireContext());
                dialog.setMessage(getString(R.string.refresh_msg_please_wait));
                dialog.setCancelable(false);
                dialog.show();
            }

            LoginRequest request = new LoginRequest();
            request.userName = USER_ID;
            // Token, model, version name and album id are read fresh on each call.
            request.deviceKey = PrefUtils.getDeviceToken(getContext());
            request.deviceType = Functions.getDeviceModel(getContext());
            request.appVersion = Functions.getVersionName(getContext());
            // The stored album id is looked up by the parent id from fetchUserMaster.
            request.albumId = PrefUtils.getMomentId(getContext(), PID);
            request.lastFetchDate = PrefUtils.getLastFetchDate(getContext());
            request.firstCall = "N";
            // logged before the password is set so it stays out of the file log
            Functions.WriteFileLog("REFRESH Request From child 2 " + new Gson().toJson(request));
            request.password = PASSWORD;
            // enqueue returns at once; the request runs on Retrofit's thread and the result
            // arrives in the callback.
            RestClient.get().doLogin(request).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // Nothing is left to update once the fragment has left its activity.
                    if (!isAdded()) {
                        return;
                    }
                    // showProgressBar is captured from the call, so only the call that showed the
                    // dialog dismisses it.
                    if (showProgressBar) {
                        dialog.dismiss();
                    }
                    if (response.body() != null) {
                        Functions.WriteFileLog("REFRESH Response From child 2 " + new Gson().toJson(response.body()));
                        // Compared ignoring case, so "SUCCESS" is accepted too.
                        if (response.body().loginStatus.equalsIgnoreCase("success")) {
                            // Hands the body to a background task, since saving every item touches
                            // the database.
                            new ProcessLoginDATA().execute(response.body());
                        } else {
                            // Any other status shows the server's own resultMsg.
                            MDToast.makeText(getContext(), response.body().resultMsg, Toast.LENGTH_LONG, 3).show();
                        }
                    } else {
                        // Retrofit gives a null body for a non-2xx response, so that case lands
                        // here.
                        MDToast.makeText(getContext(), getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }
                    if (showProgressBar) {
                        dialog.dismiss();
                    }
                    MDToast.makeText(getContext(), getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception ex) {
            // Covers errors while building the request, such as requireContext after the fragment
            // has left its activity.
            Log.e("EXC In Login", ex.toString());
        }
    }

    /**
     * Saves a successful refresh response to the database off the main thread. Back on the main
     * thread it reports whether anything arrived, checks for an app update and starts ProcessDATA
     * so the saved items are shown.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to onPostExecute.
         */
        boolean anyNewMessageFound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginResponse doInBackground(LoginResponse... loginResponses) {
            LoginResponse response = loginResponses[0];
            DatabaseHandler handler = new DatabaseHandler(getContext());

            try {
                handler.openDataBase();
                // Refreshes the stored profile of this parent id with the response's values before
                // the items are saved.
                handler.updateUserMaster(response.pId, response.admissionNo, response.schoolName, response.schoolLogo, response.parentName, response.studentName, response.className, response.divisionName, response.rollNo, response.instDbValue, response.feesDbName, response.feesEntryType, response.configProp, response.localhostProp,
                        response.admissionType, response.sectionName, response.ssoName, response.ssoPass, response.gender, response.profilePhoto, response.websiteURL);

                // each attachment is stored as "@type#name#location~size"
                for (int i = 0; i < response.ALERT.size(); i++) {
                    // Set for every item, so it is true exactly when any of the four lists is
                    // non-empty.
                    anyNewMessageFound = true;
                    Alert alert = response.ALERT.get(i);
                    List<Attachment> attachmentList = alert.attachments;
                    String attachmentPaths = "";
                    for (int j = 0; j < attachmentList.size(); j++) {
                        String fileType = attachmentList.get(j).fileType;
                        String fileName = attachmentList.get(j).fileName;
                        String loc = attachmentList.get(j).fileLocation;
                        String fileSize = attachmentList.get(j).fileSize;
                        // Example: two attachments build "@pdf#a.pdf#loc1~10@jpg#b.jpg#loc2~20"
                        // with a count of "2"; none leaves "" with a count of "0".
                        attachmentPaths = attachmentPaths + "@" + fileType + "#" + fileName + "#" + loc + "~" + fileSize;
                    }
                    handler.saveAlert(response.pId, response.instDbValue, alert.alertTransId, alert.alertMessage, alert.sentDate, alert.sentBy, alert.alertTransId, String.valueOf(attachmentList.size()), attachmentPaths);
                }


                for (int i = 0; i < response.CIRCULAR.size(); i++) {
                    anyNewMessageFound = true;
                    Circular circular = response.CIRCULAR.get(i);
                    List<AttachmentOther> attachmentList = circular.attachments;
                    String attachmentPaths = "";
                    for (int j = 0; j < attachmentList.size(); j++) {
                        String fileType = attachmentList.get(j).fileType;
                        String fileName = attachmentList.get(j).fileName;
                        String filePath = attachmentList.get(j).filePath;
                        String fileSize = attachmentList.get(j).fileSize;
                        // Same format as alerts, but the location comes from filePath.
                        attachmentPaths = attachmentPaths + "@" + fileType + "#" + fileName + "#" + filePath + "~" + fileSize;
                    }
                    handler.saveCircular(response.pId, response.instDbValue, circular.circularTransId, circular.subject, circular.description, circular.sentDate, circular.senderName, String.valueOf(attachmentList.size()), attachmentPaths);
                }

                for (int i = 0; i < response.CLASSWORK.size(); i++) {
                    anyNewMessageFound = true;
                    ClassWork classWork = response.CLASSWORK.get(i);
                    List<AttachmentOther> attachmentList = classWork.attachments;
                    String attachmentPaths = "";
                    for (int j = 0; j < attachmentList.size(); j++) {
                        String fileType = attachmentList.get(j).fileType;
                        String fileName = attachmentList.get(j).fileName;
                        String filePath = attachmentList.get(j).filePath;
                        String fileSize = attachmentList.get(j).fileSize;
                        attachmentPaths = attachmentPaths + "@" + fileType + "#" + fileName + "#" + filePath + "~" + fileSize;
                    }
                    handler.saveClassWork(response.pId, response.instDbValue, classWork.classWorkTransId, classWork.classWorkType,
                            classWork.classWorkDate, classWork.subject, classWork.description, classWork.sentDate, classWork.senderName, String.valueOf(attachmentList.size()), attachmentPaths);
                }

                for (int i = 0; i < response.MOMENTS.size(); i++) {
                    anyNewMessageFound = true;
                    Moment moment = response.MOMENTS.get(i);
                    List<Photos> photos = moment.photos;
                    String momentPhotos = "";
                    for (int j = 0; j < photos.size(); j++) {
                        String photoType = photos.get(j).fileType;
                        String imageName = photos.get(j).imageName;
                        String imageLoc = photos.get(j).imageLoc;
                        String fileSize = photos.get(j).fileSize;
                        // Moments use the same format for their photos and also keep the album's
                        // own image name and location.
                        momentPhotos = momentPhotos + "@" + photoType + "#" + imageName + "#" + imageLoc + "~" + fileSize;
                    }
                    handler.saveMoment(response.pId, response.instDbValue, moment.albumId, moment.albumTitle, moment.albumDesc, moment.imageName, moment.imageLoc, moment.sentDate, moment.sentBy, String.valueOf(photos.size()), momentPhotos);
                }
                // Stamped only once every row is saved, so rows whose save failed are fetched again.
                PrefUtils.setLastFetchDate(getContext());
            } catch (Exception ex) {
                // A failure in any list stops the later saves; anyNewMessageFound may already be
                // true.
                Log.e("EXC", ex.toString());
            } finally {
                // Closed on both success and failure.
                handler.close();
            }


            // Returned even when saving failed, so onPostExecute still checks for updates and
            // reloads the list.
            return response;
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            // Skips the toasts and reload once the fragment has left its activity.
            if (!isAdded()) {
                return;
            }
            if (anyNewMessageFound) {
                MDToast.makeText(getContext(), "Some new messages received", Toast.LENGTH_SHORT, 1).show();
            } else {
                MDToast.makeText(getContext(), "No New Message received", Toast.LENGTH_SHORT, 0).show();
            }

            try {
                // A null or non-numeric version throws, and the empty catch keeps the previous
                // SERVER_APP_VERSION; "2.5" parses to 2.5.
                SERVER_APP_VERSION = Double.valueOf(loginResponse.playStoreAppVersion);
            } catch (Exception ex) {
            }
            checkUpdate();
            // Reloads from the database so the items just saved are shown and the badge is
            // recounted.
            new ProcessDATA().execute();
        }
    }

    /**
     * Compares the server's store version with the installed versionName, both read as doubles.
     * Example: a server version of 2.1 against an installed 2.0 shows the update dialog, while
     * equal versions show nothing.
     */
    public void checkUpdate() {
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            double currentVersion = Double.valueOf(pInfo.versionName);
            if (SERVER_APP_VERSION > currentVersion) {
                showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a non-cancelable dialog whose only button is Update Now, so it is dismissed only by
     * opening the store listing.
     */
    private void showUpdateDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("New Update Available!");
        builder.setMessage(message);
        builder.setPositiveButton("Update Now",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        try {
                            // The market scheme opens the store app; when no activity handles it,
                            // ActivityNotFoundException falls back to the web listing.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garritia.campus.connect")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garritia.campus.connect")));
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }


}
