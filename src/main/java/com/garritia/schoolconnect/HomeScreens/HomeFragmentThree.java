/*
 * Shows one child's stored alerts, circulars, classwork and moments as a single pull-to-refresh
 * list, newest first, and refreshes them from the server. onCreateView reads the student id and
 * loads that child's user row into USER_ID, PID and PASSWORD. It then starts ProcessDATA, which
 * reads the four local tables on a background thread and, back on the UI thread, counts new items,
 * sorts them and hands them to a fresh adapter. A swipe, or a tap on the shared refresh view,
 * sends a login request with those credentials. On success, ProcessLoginDATA saves the response,
 * checks the server app version and runs ProcessDATA again so the list reloads. The adapter and
 * commonPojos are static, so every instance of this class shares them, and the most recent getData
 * decides what FilterChanged filters.
 */
package com.garritia.schoolconnect.HomeScreens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.garritia.schoolconnect.api.responsepojos.Attachment;
import com.garritia.schoolconnect.api.responsepojos.AttachmentOther;
import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.Photos;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.enums.DATA_TYPE;
import com.garritia.schoolconnect.helper.DatabaseHandler;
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

/**
 * Implements OnRefreshListener so the swipe gesture on swipeRefreshLayout calls onRefresh on this
 * fragment directly.
 */
public class HomeFragmentThree extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created only when callLoginAPI is asked to show a loader, and the Retrofit callbacks dismiss
     * it only in that same case.
     */
    private ProgressDialog dialog;

    /**
     * Filled by fetchUserMaster. When several rows match the student id, the last row read is the
     * one kept.
     */
    UserMaster master;
    ListView mainListView;
    /**
     * Static so that the static FilterChanged can reach it without an instance. getData replaces
     * it each time the data is reloaded.
     */
    static MyCustomAdapter adapter;
    /**
     * Replaced by fetchData on a background thread and read afterwards by getData, initlist and
     * loadMore on the UI thread.
     */
    static ArrayList<CommonPojo> commonPojos;
    /**
     * onCreateView reads it from the arguments bundle that newInstance fills; fetchData,
     * fetchUserMaster and the adapter read it.
     */
    private String STUDENT_ID = "";
    /**
     * Inflated in init without a parent. loadMore removes it from the list once no more items
     * remain.
     */
    View footerView;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Used by fetchUserMaster. The other database reads open their own local handlers.
     */
    DatabaseHandler handler;
    /**
     * The prefix of sortedData currently shown when paging through initlist and loadMore.
     */
    ArrayList<CommonPojo> dataItems;
    /**
     * A separately sorted copy of commonPojos, so paging indexes stay stable even if commonPojos
     * is replaced.
     */
    ArrayList<CommonPojo> sortedData;
    ArrayList<UserMaster> masterList;
    boolean isContextAvilable = false;
    boolean isLoading = false;
    /**
     * Page size used by initlist for the first page and by loadMore for each later page.
     */
    int PAGING = 3;
    /**
     * Index in sortedData of the first item not yet copied into dataItems.
     */
    int next;
    /**
     * Copied from master by fetchUserMaster and sent by callLoginAPI. They stay empty until a user
     * row for this student is found.
     */
    String USER_ID = "", PID = "", PASSWORD = "";
    /**
     * Number of loaded items whose isNew is "true". getData counts it again from zero.
     */
    int counter = 0;
    /**
     * Built in init. Whichever tab is shown attaches it to HomeActivity.txtRefresh, so a tap
     * refreshes that tab with a progress dialog.
     */
    View.OnClickListener refreshListener;
    /**
     * Set from the login response in ProcessLoginDATA. While it is 0, checkUpdate finds no newer
     * version for any positive installed version.
     */
    double SERVER_APP_VERSION = 0;

    /**
     * The framework recreates fragments through a public no-argument constructor, so state travels
     * in the arguments bundle instead.
     */
    public HomeFragmentThree() {

    }

    public static HomeFragmentThree newInstance(String sid) {
        HomeFragmentThree fragment = new HomeFragmentThree();
        fragment.setArguments(new Bundle());
        // Kept in the arguments, which the system restores when it recreates the fragment.
        fragment.getArguments().putString("studentId", sid);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Defaults to an empty string when the argument is missing, so later queries and logs
        // never see null.
        STUDENT_ID = getArguments().getString("studentId", "");
        // init must run before any data work, because ProcessDATA's onPostExecute sets the adapter
        // on mainListView.
        init(rootView);

        // Loads the credentials that a later refresh sends. This reads the database on the UI
        // thread.
        fetchUserMaster();
        // Reads the stored items off the UI thread. The list is filled only when the task's
        // onPostExecute runs.
        new ProcessDATA().execute();
        return rootView;
    }


    /**
     * Rebuilds commonPojos from four per-student tables, in the order alerts, circulars,
     * classwork, moments. Sorting by date happens later in getData. Called from
     * ProcessDATA.doInBackground, so it runs off the UI thread. An exception partway through
     * leaves commonPojos holding only the rows read before it.
     */
    private void fetchData() {
        DatabaseHandler handler = new DatabaseHandler(getContext());
        try {
            // Replaced before reading, so a failed read leaves an empty or partial list rather
            // than the previous contents.
            commonPojos = new ArrayList<CommonPojo>();
            Cursor cursor = handler.getAlert(STUDENT_ID);
            // The count check matters because the do-while reads the first row before testing,
            // which would fail on an empty cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    // Records which table the item came from. Each kind fills a different set of
                    // CommonPojo fields, and the rest stay at their defaults.
                    commonPojo.DataType = DATA_TYPE.ALERT;
                    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
                    // The catch below then stops the remaining tables from being read.
                    commonPojo.alertUniqeId = cursor.getInt(cursor.getColumnIndexOrThrow("alertUniqeId"));
                    commonPojo.alertTransId = cursor.getString(cursor.getColumnIndexOrThrow("alertTransId"));
                    commonPojo.alertMessage = cursor.getString(cursor.getColumnIndexOrThrow("alertMessage"));
                    commonPojo.sentDate = cursor.getString(cursor.getColumnIndexOrThrow("sentDate"));
                    commonPojo.sentBy = cursor.getString(cursor.getColumnIndexOrThrow("sentBy"));
                    commonPojo.attachmentCount = cursor.getString(cursor.getColumnIndexOrThrow("attachmentCount"));
                    commonPojo.attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                    // Kept as a string. getData counts an item as new only when this equals
                    // "true", ignoring case.
                    commonPojo.isNew = cursor.getString(cursor.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(commonPojo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            Cursor circularcursor = handler.getCircular(STUDENT_ID);
            if (circularcursor != null && circularcursor.getCount() > 0) {
                circularcursor.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    commonPojo.DataType = DATA_TYPE.CIRCULAR;
                    // Circulars fill subject, description and senderName in place of the alert
                    // fields alertMessage and sentBy.
                    commonPojo.CircularUniqeId = circularcursor.getInt(circularcursor.getColumnIndexOrThrow("CircularUniqeId"));
                    commonPojo.circularTransId = circularcursor.getString(circularcursor.getColumnIndexOrThrow("circularTransId"));
                    commonPojo.subject = circularcursor.getString(circularcursor.getColumnIndexOrThrow("subject"));
                    commonPojo.description = circularcursor.getString(circularcursor.getColumnIndexOrThrow("description"));
                    commonPojo.sentDate = circularcursor.getString(circularcursor.getColumnIndexOrThrow("sentDate"));
                    commonPojo.senderName = circularcursor.getString(circularcursor.getColumnIndexOrThrow("senderName"));
                    commonPojo.attachmentCount = circularcursor.getString(circularcursor.getColumnIndexOrThrow("attachmentCount"));
                    commonPojo.attachments = circularcursor.getString(circularcursor.getColumnIndexOrThrow("attachments"));
                    commonPojo.isNew = circularcursor.getString(circularcursor.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(commonPojo);
                } while (circularcursor.moveToNext());
            }
            if (circularcursor != null) {
                circularcursor.close();
            }
            Cursor classworkcursor = handler.getClasswork(STUDENT_ID);
            if (classworkcursor != null && classworkcursor.getCount() > 0) {
                classworkcursor.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    commonPojo.DataType = DATA_TYPE.CLASSWORK;
                    // Read as an int here, while the other kinds read their transaction ids as
                    // strings.
                    commonPojo.classWorkTransId = classworkcursor.getInt(classworkcursor.getColumnIndexOrThrow("classWorkTransId"));
                    commonPojo.classWorkType = classworkcursor.getString(classworkcursor.getColumnIndexOrThrow("classWorkType"));
                    commonPojo.classWorkDate = classworkcursor.getString(classworkcursor.getColumnIndexOrThrow("classWorkDate"));
                    commonPojo.subject = classworkcursor.getString(classworkcursor.getColumnIndexOrThrow("subject"));
                    commonPojo.description = classworkcursor.getString(classworkcursor.getColumnIndexOrThrow("description"));
                    commonPojo.sentDate = classworkcursor.getString(classworkcursor.getColumnIndexOrThrow("sentDate"));
                    commonPojo.senderName = classworkcursor.getString(classworkcursor.getColumnIndexOrThrow("senderName"));
                    commonPojo.attachmentCount = classworkcursor.getString(classworkcursor.getColumnIndexOrThrow("attachmentCount"));
                    commonPojo.attachments = classworkcursor.getString(classworkcursor.getColumnIndexOrThrow("attachments"));
                    commonPojo.isNew = classworkcursor.getString(classworkcursor.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(commonPojo);
                } while (classworkcursor.moveToNext());
            }
            if (classworkcursor != null) {
                classworkcursor.close();
            }

            Cursor momentcursor = handler.getMoment(STUDENT_ID);
            if (momentcursor != null && momentcursor.getCount() > 0) {
                momentcursor.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    // Moments carry their pictures in photos and photosCount rather than in
                    // attachments and attachmentCount.
                    commonPojo.DataType = DATA_TYPE.MOMENT;
                    commonPojo.MomentUniqeId = momentcursor.getInt(momentcursor.getColumnIndexOrThrow("MomentUniqeId"));
                    commonPojo.albumId = momentcursor.getString(momentcursor.getColumnIndexOrThrow("albumId"));
                    commonPojo.albumTitle = momentcursor.getString(momentcursor.getColumnIndexOrThrow("albumTitle"));
                    commonPojo.albumDesc = momentcursor.getString(momentcursor.getColumnIndexOrThrow("albumDesc"));
                    commonPojo.imageName = momentcursor.getString(momentcursor.getColumnIndexOrThrow("imageName"));
                    commonPojo.imageLoc = momentcursor.getString(momentcursor.getColumnIndexOrThrow("imageLoc"));
                    commonPojo.sentBy = momentcursor.getString(momentcursor.getColumnIndexOrThrow("sentBy"));
                    commonPojo.sentDate = momentcursor.getString(momentcursor.getColumnIndexOrThrow("sentDate"));
                    commonPojo.photosCount = momentcursor.getString(momentcursor.getColumnIndexOrThrow("photosCount"));
                    commonPojo.photos = momentcursor.getString(momentcursor.getColumnIndexOrThrow("photos"));
                    commonPojo.isNew = momentcursor.getString(momentcursor.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(commonPojo);
                } while (momentcursor.moveToNext());
            }
            if (momentcursor != null) {
                momentcursor.close();
            }
            handler.close();
        } catch (Exception e) {
            // Only the exception text is logged. The list keeps whatever was read before the
            // failure.
            Log.e("#EXC Fetch Main Data", e.toString());
            handler.close();
        }
    }

    /**
     * Static so other screens can apply a filter without holding this fragment. Any exception is
     * swallowed, including the NullPointerException raised when no adapter has been built yet.
     */
    public static void FilterChanged(String val) {
        try {
            adapter.filterData(val);
        } catch (Exception e) {
        }
    }

    private void init(View rootView) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer has no parent at inflation; its layout parameters come from the ListView it
        // is attached to.
        footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
        mainListView = (ListView) rootView.findViewById(R.id.mainListView);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // txtRefresh is a single static view with one click listener. The tab shown owns it, so
        // init takes it only when this tab is already shown.
        refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // requireContext throws IllegalStateException if the fragment has been detached by
                // the time of the tap.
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
     * Reads the user master table and asks the user to confirm logging out that student. An
     * exception while reading is swallowed, so masterList may stay empty when the dialog is built.
     */
    private void showAlert() {
        try {
            masterList = new ArrayList<>();
            DatabaseHandler dh = new DatabaseHandler(requireContext());
            dh.openDataBase();
            Cursor cursor = dh.getUserMaster();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // skip to the third user row
                cursor.moveToNext();
                cursor.moveToNext();
                UserMaster user = new UserMaster();
                user.schoolName = cursor.getString(cursor.getColumnIndexOrThrow("schoolName"));
                user.schoolLogo = cursor.getString(cursor.getColumnIndexOrThrow("schoolLogo"));
                user.pId = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                user.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parentName"));
                user.studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
                user.className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                user.divisionName = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                user.rollNo = cursor.getString(cursor.getColumnIndexOrThrow("rollNo"));
                user.UserID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
                user.Pass = cursor.getString(cursor.getColumnIndexOrThrow("Pass"));
                user.instDbValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                user.feesDbName = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));
                user.feesEntryType = cursor.getString(cursor.getColumnIndexOrThrow("feesEntryType"));
                user.admissionType = cursor.getString(cursor.getColumnIndexOrThrow("admissionType"));
                user.configProp = cursor.getString(cursor.getColumnIndexOrThrow("configProp"));
                user.localhostProp = cursor.getString(cursor.getColumnIndexOrThrow("localhostProp"));
                user.sectionName = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                user.ssoName = cursor.getString(cursor.getColumnIndexOrThrow("ssoName"));
                user.ssoPass = cursor.getString(cursor.getColumnIndexOrThrow("ssoPass"));
                user.websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteURL"));
                masterList.add(user);
            }
        } catch (Exception e) {
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        // The message uses the single row that was read. If none was added, get(0) throws here,
        // because this line is outside the try.
        builder.setMessage("Are your sure you wish to Logout for " + masterList.get(0).studentName + " ?")
                .setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                try {
                    DatabaseHandler dh = new DatabaseHandler(requireContext());
                    dh.openDataBase();
                    // Removes the stored user. The table is queried again right after, to learn
                    // whether any users remain.
                    dh.deleteData(masterList.get(0));
                    Cursor cursor = dh.getUserMaster();

                    MDToast.makeText(requireContext(),
                            "Logged out successfully for " + masterList.get(0).studentName,
                            Toast.LENGTH_SHORT, 1).show();
                    dialog.dismiss();


                    // With no users left, the login flag is cleared and the login screen opens
                    // marked as a first run. Otherwise the current activity is reopened with its
                    // own intent so it reloads the remaining users.
                    if (cursor == null || cursor.getCount() == 0) {
                        PrefUtils.setLogin(requireContext(), false);
                        startActivity(new Intent(requireContext(), LoginActivity.class).putExtra("firstTime", "true"));
                        requireActivity().finish();
                    } else {

                        Intent intent = requireActivity().getIntent();
                        requireActivity().finish();
                        startActivity(intent);
                    }
                    dh.close();
                } catch (Exception e) {
                    Log.e("#EXC in logout", e.toString());
                }

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // Both settings together mean the dialog closes only through its Yes or No button.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Each time this tab becomes visible, it takes the shared refresh view, clears the new-item
     * badge and reapplies the current filter.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager can call this before onCreateView. The isVisible() check keeps the database
        // and adapter from being touched before the view exists; init takes the refresh link then.
        if (isVisible() && isVisibleToUser) {
            HomeActivity.txtRefresh.setOnClickListener(refreshListener);
            try {
                counter = 0;
                HomeActivity.txtNewTag3.setVisibility(View.GONE);
                DatabaseHandler handler = new DatabaseHandler(getContext());
                handler.openDataBase();
                // Opening the tab marks this child's stored items as not new and hides this tab's
                // badge. counter is zeroed to match.
                handler.updateAllNewTags(STUDENT_ID);
                handler.close();
                Log.e("HomeFragment3 onPause", "updateAllNewTags");
                // The adapter is reloaded with HomeActivity.filterValue so the list matches the
                // filter chosen on another screen.
                adapter.filterData(HomeActivity.filterValue);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("Exc onPause", e.toString());
            }

        }
    }

    /**
     * Must run on the UI thread because it builds the adapter and changes the badge. It counts the
     * items flagged new, from zero, and then sorts commonPojos in place, newest first.
     */
    public void getData() {
        adapter = new MyCustomAdapter(getContext());
        counter = 0;
        for (int i = 0; i < commonPojos.size(); i++) {
            // A null isNew throws a NullPointerException here. ProcessDATA logs it, and the
            // freshly built adapter then receives the list unsorted.
            if (commonPojos.get(i).isNew.equalsIgnoreCase("true")) {
                counter++;
            }
        }
        // Example: two items flagged "true" make the badge visible with the text "2"; none hides
        // it.
        if (counter == 0) {
            HomeActivity.txtNewTag3.setVisibility(View.GONE);
        } else {
            HomeActivity.txtNewTag3.setVisibility(View.VISIBLE);
            HomeActivity.txtNewTag3.setText("" + counter);
        }
        // A sentDate that does not match the comparator's pattern makes the sort throw
        // IllegalArgumentException, which ProcessDATA logs.
        Collections.sort(commonPojos, new sortAcc_Date());
    }

    /**
     * Builds the first page of dataItems from a sorted copy of commonPojos and sets next to the
     * first index not yet shown. Example: with 5 items and PAGING 3, items 0 to 2 are copied and
     * next becomes 3. With 2 items, both are copied and next becomes 2.
     */
    public void initlist() {
        dataItems = new ArrayList<CommonPojo>();
        sortedData = new ArrayList<>();
        sortedData.addAll(commonPojos);
        Collections.sort(sortedData, new sortAcc_Date());
        next = 0;
        // Copying only the smaller of size and PAGING keeps the loop within the list's bounds.
        if (sortedData.size() < PAGING) {
            for (int i = 0; i < sortedData.size(); i++) {
                dataItems.add(sortedData.get(i));
                next = i;
            }
        } else {
            for (int i = 0; i < PAGING; i++) {
                dataItems.add(sortedData.get(i));
                next = i;
            }
        }
        // The loops leave next at the last copied index, so adding one turns it into the index of
        // the first item still to show.
        next += 1;
    }

    /**
     * Adds up to PAGING more items starting at next. Running past the end of sortedData throws
     * inside the loop. The catch then shows the last-record toast and removes the footer, and index
     * is left at sortedData.size(). Example: 5 items with next = 3 adds items 3 and 4; get(5)
     * throws, so next becomes 5.
     */
    public void loadMore() {
        int index = next;
        // Compares against the full commonPojos size, so the else branch runs once every item is
        // already on screen.
        if (dataItems.size() < commonPojos.size()) {
            try {
                for (index = next; index < next + PAGING; index++) {
                    dataItems.add(sortedData.get(index));
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
                mainListView.removeFooterView(footerView);
            }
            // Runs whether or not the loop stopped early, so the items added before an exception
            // still appear.
            adapter.notifyDataSetChanged();
            isLoading = false;
            next = index;
        } else {
            Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
            mainListView.removeFooterView(footerView);
        }
    }

    /**
     * Loads this student's row from the user master table into master and the credential fields.
     * When no row matches, master and the credentials keep their previous values. The handler is
     * closed on both the normal and the exception path.
     */
    private void fetchUserMaster() {
        try {
            // Assigned to the field so the catch block can close the same handler that was opened.
            handler = new DatabaseHandler(getContext());
            handler.openDataBase();
            Log.e("student id3", "" + STUDENT_ID);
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
                    USER_ID = master.UserID;
                    PID = master.pId;
                    PASSWORD = master.Pass;
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            handler.close();
        } catch (Exception e) {
            Log.e("#EXC e", e.toString());
            handler.close();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once; progress and results are reported by toasts from the login
        // callbacks instead.
        swipeRefreshLayout.setRefreshing(false);
        if (Functions.isConnected(getContext())) {
            // Credentials are reloaded before the request, so a changed user row is sent.
            fetchUserMaster();
            callLoginAPI(false);
        } else {
            Functions.NoInternetToast(getContext());
        }
    }

    /**
     * Builds a LoginRequest from the stored credentials and preferences, logs it to a file, and
     * sends it with Retrofit's enqueue, whose callbacks arrive on the main thread on Android. Only
     * a reply with loginStatus "success" goes on to ProcessLoginDATA. Any other reply, a missing
     * body or a network failure ends with a toast.
     */
    private void callLoginAPI(final boolean shouldShowLoader) {
        try {
            if (shouldShowLoader) {
                dialog = new ProgressDialog(requireContext());
                dialog.setMessage(getString(R.string.refresh_msg_please_wait));
                dialog.setCancelable(false);
                dialog.show();
            }
            LoginRequest request = new LoginRequest();
            request.userName = USER_ID;
            request.password = PASSWORD;
            request.deviceKey = PrefUtils.getDeviceToken(getContext());
            request.deviceType = Functions.getDeviceModel(getContext());
            request.appVersion = Functions.getVersionName(getContext());
            // The album id preference is looked up by the parent id PID, so each parent keeps its
            // own value.
            request.albumId = PrefUtils.getMomentId(getContext(), PID);
            request.lastFetchDate = PrefUtils.getLastFetchDate(getContext());
            // "N" marks this as a refresh rather than a first login.
            request.firstCall = "N";
            // keep the password out of the file log
            request.password = "***";
            // Serialized while the password field holds the mask. It is restored on the next line,
            // before the request is sent.
            Functions.WriteFileLog("REFRESH Request From child 3 " + new Gson().toJson(request));
            request.password = PASSWORD;
            RestClient.get().doLogin(request).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // The reply can arrive after the fragment has left its activity, when
                    // getContext would return null and getString would throw.
                    if (!isAdded()) {
                        return;
                    }
                    // dialog was created only when shouldShowLoader was true, so it is dismissed
                    // only then.
                    if (shouldShowLoader) {
                        dialog.dismiss();
                    }
                    // Retrofit leaves the body null for responses outside the 2xx range and when
                    // the body cannot be converted.
                    if (response.body() != null) {
                        Functions.WriteFileLog("REFRESH Response From child 3 " + new Gson().toJson(response.body()));
                        // Compared ignoring case; for any other status, the server's resultMsg is
                        // shown as the toast text.
                        if (response.body().loginStatus.equalsIgnoreCase("success")) {
                            new ProcessLoginDATA().execute(response.body());
                        } else {
                            MDToast.makeText(getContext(), response.body().resultMsg, Toast.LENGTH_LONG, 3).show();
                        }
                    } else {
                        MDToast.makeText(getContext(), getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // Same check as in onResponse, for failures that arrive after the fragment has
                    // been removed.
                    if (!isAdded()) {
                        return;
                    }
                    if (shouldShowLoader) {
                        dialog.dismiss();
                    }
                    MDToast.makeText(getContext(), getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Parses the installed versionName as a double and compares it with SERVER_APP_VERSION.
     * Example: a server value of 2.1 against an installed 2.0 opens the update dialog, while equal
     * values do nothing.
     */
    public void checkUpdate() {
        try {
            double currentVersion = Double.valueOf(getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionName);
            if (SERVER_APP_VERSION > currentVersion) {
                showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog with a single button and no way to cancel, so the user must choose Update
     * Now. The store app link is tried first, and if no activity can handle it, the store's web
     * page opens in a browser.
     */
    private void showUpdateDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("New Update Available!");
        builder.setMessage(message);
        builder.setPositiveButton("Update Now",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garritia.campus.connect")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garritia.campus.connect")));
                        }
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Orders items newest first by parsing sentDate with the pattern day-month-year and 24-hour
     * time.
     */
    public class sortAcc_Date implements Comparator<CommonPojo> {
        /**
         * Each comparator instance owns its own SimpleDateFormat, which is not thread-safe.
         * Sorting here happens on the UI thread.
         */
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

        public int compare(CommonPojo first, CommonPojo second) {
            try {
                // The second item's date is compared against the first's, reversing the natural
                // order, so a later sentDate sorts earlier.
                return dateFormat.parse(second.sentDate).compareTo(dateFormat.parse(first.sentDate));
            } catch (Exception e) {
                // Wraps the ParseException so that a date that cannot be parsed stops the whole
                // sort rather than being placed arbitrarily.
                throw new IllegalArgumentException(e);
            }
        }
    }


    /**
     * Writes a successful login response into the database on a background thread. On the UI
     * thread it then reports whether anything arrived, checks the server app version and reloads
     * the list through ProcessDATA.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes background writes
         * visible to onPostExecute.
         */
        boolean anyNewMessageFound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginResponse doInBackground(LoginResponse... params) {
            LoginResponse body = params[0];
            // Opened inside the try and always closed in the finally block.
            DatabaseHandler dh = new DatabaseHandler(getContext());
            try {
                dh.openDataBase();
                // An exception at any step skips the remaining saves and leaves the fetch date
                // where it was, but body is still returned and onPostExecute still runs.
                dh.updateUserMaster(body.pId, body.admissionNo, body.schoolName, body.schoolLogo, body.parentName, body.studentName, body.className, body.divisionName, body.rollNo, body.instDbValue, body.feesDbName, body.feesEntryType, body.configProp, body.localhostProp, body.admissionType, body.sectionName, body.ssoName, body.ssoPass, body.gender, body.profilePhoto, body.websiteURL);
                // A null list from the server throws here, which skips the remaining lists and the
                // fetch-date update.
                for (int i = 0; i < body.ALERT.size(); i++) {
                    anyNewMessageFound = true;
                    List<Attachment> attachments = body.ALERT.get(i).attachments;
                    String strattach = "";
                    for (int j = 0; j < attachments.size(); j++) {
                        // Each attachment is encoded as type#name#location~size, and each one is
                        // prefixed with "@". Example: two attachments give
                        // "@pdf#a.pdf#loc1~10@jpg#b.jpg#loc2~20", and the count is passed
                        // separately as the string "2".
                        String att = attachments.get(j).fileType + "#" + attachments.get(j).fileName + "#" + attachments.get(j).fileLocation + "~" + attachments.get(j).fileSize;
                        strattach = strattach + "@" + att;
                    }
                    dh.saveAlert(body.pId, body.instDbValue, body.ALERT.get(i).alertTransId, body.ALERT.get(i).alertMessage, body.ALERT.get(i).sentDate, body.ALERT.get(i).sentBy, body.ALERT.get(i).alertTransId, "" + attachments.size(), strattach);
                }
                for (int i = 0; i < body.CIRCULAR.size(); i++) {

                    anyNewMessageFound = true;
                    List<AttachmentOther> attachments = body.CIRCULAR.get(i).attachments;
                    String strattach = "";
                    for (int j = 0; j < attachments.size(); j++) {
                        // Circular and classwork attachments take their location from filePath,
                        // while alerts use fileLocation.
                        String att = attachments.get(j).fileType + "#" + attachments.get(j).fileName + "#" + attachments.get(j).filePath + "~" + attachments.get(j).fileSize;
                        strattach = strattach + "@" + att;
                    }
                    dh.saveCircular(body.pId, body.instDbValue, body.CIRCULAR.get(i).circularTransId, body.CIRCULAR.get(i).subject, body.CIRCULAR.get(i).description, body.CIRCULAR.get(i).sentDate, body.CIRCULAR.get(i).senderName, "" + attachments.size(), strattach);
                }
                for (int i = 0; i < body.CLASSWORK.size(); i++) {
                    anyNewMessageFound = true;
                    List<AttachmentOther> attachments = body.CLASSWORK.get(i).attachments;
                    String strattach = "";
                    for (int j = 0; j < attachments.size(); j++) {
                        String att = attachments.get(j).fileType + "#" + attachments.get(j).fileName + "#" + attachments.get(j).filePath + "~" + attachments.get(j).fileSize;
                        strattach = strattach + "@" + att;
                    }
                    dh.saveClassWork(body.pId, body.instDbValue, body.CLASSWORK.get(i).classWorkTransId,
                            body.CLASSWORK.get(i).classWorkType, body.CLASSWORK.get(i).classWorkDate,
                            body.CLASSWORK.get(i).subject, body.CLASSWORK.get(i).description, body.CLASSWORK.get(i).sentDate,
                            body.CLASSWORK.get(i).senderName, "" + attachments.size(), strattach);
                }
                for (int i = 0; i < body.MOMENTS.size(); i++) {
                    anyNewMessageFound = true;
                    List<Photos> photos = body.MOMENTS.get(i).photos;
                    String strattach = "";
                    for (int j = 0; j < photos.size(); j++) {
                        // Moment photos use the same encoding, built from imageName and imageLoc.
                        String att = photos.get(j).fileType + "#" + photos.get(j).imageName + "#" + photos.get(j).imageLoc + "~" + photos.get(j).fileSize;
                        strattach = strattach + "@" + att;
                    }
                    dh.saveMoment(body.pId, body.instDbValue, body.MOMENTS.get(i).albumId, body.MOMENTS.get(i).albumTitle, body.MOMENTS.get(i).albumDesc, body.MOMENTS.get(i).imageName,
                            body.MOMENTS.get(i).imageLoc, body.MOMENTS.get(i).sentDate, body.MOMENTS.get(i).sentBy, "" + photos.size(), strattach);
                }
                // The fetch date moves forward only once everything is saved.
                PrefUtils.setLastFetchDate(getContext());
            } catch (Exception e) {
                Log.e("EXC", e.toString());
            } finally {
                dh.close();
            }

            // The body is returned even when saving failed, so onPostExecute still reports, checks
            // the version and reloads.
            return body;
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            super.onPostExecute(response);
            // The task can finish after the fragment has been removed, when toasts and getString
            // would have no context.
            if (!isAdded()) {
                return;
            }

            // The flag reflects whether any list in the response was non-empty when its loop
            // started, not whether the saves succeeded.
            if (anyNewMessageFound) {
                MDToast.makeText(getContext(), "Some new messages received", Toast.LENGTH_SHORT, 1).show();
            } else {
                MDToast.makeText(getContext(), "No New Message received", Toast.LENGTH_SHORT, 0).show();
            }
            try {
                // A missing or non-numeric version is ignored, which keeps the previous value.
                SERVER_APP_VERSION = Double.valueOf(response.playStoreAppVersion);
            } catch (Exception e) {
            }
            checkUpdate();
            // Rebuilds the list from the database, so the items just saved appear on screen.
            new ProcessDATA().execute();
        }
    }

    /**
     * Reads the local tables off the UI thread, then rebuilds the adapter and attaches it to the
     * list on the UI thread.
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
                // getData builds a new adapter before it counts and sorts. If counting or sorting
                // throws, the adapter still exists and addData below still runs.
                getData();
            } catch (Exception e) {
                Log.e("#EXC getData", e.toString());
            }
            // The list handed over is the static commonPojos that fetchData rebuilt on the
            // background thread.
            adapter.addData(commonPojos, true, STUDENT_ID);
            // Setting the adapter again makes the ListView drop the previous adapter and show the
            // rebuilt one.
            mainListView.setAdapter(adapter);
        }
    }

}
