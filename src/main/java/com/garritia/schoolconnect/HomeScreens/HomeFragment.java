/*
 * Shows one student's feed of alerts, circulars, classwork and moments from the local database as
 * a single list sorted newest first, and refreshes it from the server. On creation the fragment
 * reads the student id from its arguments and loads the saved credentials with fetchUserMaster. It
 * then starts ProcessDATA, which reads the four tables on a background thread and then counts
 * unread items, sorts them and binds the adapter on the main thread. A refresh, by swipe or by
 * HomeActivity's shared refresh link, sends a login request through RestClient; on success
 * ProcessLoginDATA writes the returned records to the database, advances the fetch date, checks
 * the store version and runs ProcessDATA again. The adapter and item list are static, so every
 * instance shares them and whichever instance loaded last replaces them, while the badge, refresh
 * link and filter value live in HomeActivity's static fields.
 */
package com.garritia.schoolconnect.HomeScreens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Inflated in init; loadMore detaches it from mainListView once the list runs out.
     */
    View footerView;
    ListView mainListView;
    boolean isContextAvilable = false;
    /**
     * Static, so it is shared by all HomeFragment instances; FilterChanged and each rebuild in
     * getData act on whichever adapter was made last.
     */
    static MyCustomAdapter adapter;
    /**
     * Static and rebuilt by each fetchData; each entry is one row from one of the four tables,
     * tagged by its DataType.
     */
    static ArrayList<CommonPojo> commonPojos;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created only when callLoginAPI runs with showProgressBar true, and the request callbacks
     * dismiss it only in that case.
     */
    private ProgressDialog dialog;
    /**
     * Set and opened by fetchUserMaster, and closed again before that method returns.
     */
    DatabaseHandler handler;
    /**
     * After fetchUserMaster this holds the last row read for STUDENT_ID, or keeps its earlier
     * value when no row matches.
     */
    UserMaster master;
    /**
     * Number of loaded items whose isNew is "true". It drives the "new" badge on HomeActivity and
     * is reset to 0 in getData and when the tab becomes visible.
     */
    int counter = 0;
    /**
     * Built in init and handed to HomeActivity.txtRefresh by init or by setUserVisibleHint,
     * whichever one sees this tab visible.
     */
    View.OnClickListener refreshListener;
    /**
     * The student id goes into the arguments bundle, which the system keeps when it recreates the
     * fragment.
     */
    public static HomeFragment newInstance(String student_Id) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("studentId", student_Id);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Read from the arguments in onCreateView; every database query below filters on this value.
     */
    private String STUDENT_ID = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // getArguments() returns null unless the fragment came from newInstance or had arguments
        // set some other way, and without them this line throws. The id must be set before
        // fetchUserMaster and ProcessDATA run, because both query by it.
        STUDENT_ID = getArguments().getString("studentId", "");
        init(view);
        // Runs on the main thread and fills USER_ID, PASSWORD and PID, which a later refresh
        // sends.
        fetchUserMaster();
        // fetchData runs off the main thread and the list is bound in onPostExecute, so the view
        // is returned before any items show.
        new ProcessDATA().execute();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before the view exists; isVisible() skips that case, and
        // init takes the refresh link then. Opening the tab takes HomeActivity's refresh link,
        // marks this child's stored items as read and hides the badge.
        if (isVisible() && isVisibleToUser) {
            HomeActivity.txtRefresh.setOnClickListener(refreshListener);
            try {
                // The badge count is cleared along with the badge; getData recomputes it on the
                // next load.
                counter = 0;
                HomeActivity.txtNewTag1.setVisibility(View.GONE);
                DatabaseHandler handlerDB = new DatabaseHandler(getContext());
                handlerDB.openDataBase();
                // Marks items read in the database only; the items already in commonPojos keep
                // their isNew text until the next fetchData.
                handlerDB.updateAllNewTags(STUDENT_ID);
                handlerDB.close();
                Log.e("HomeFragment1 onPause", "updateAllNewTags");
                // Re-applies HomeActivity.filterValue and redraws. If no adapter has been built
                // yet, the exception is logged and the tab stays usable.
                adapter.filterData(HomeActivity.filterValue);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("Exc onPause", e.toString());
            }
        }
    }

    /**
     * Runs inside ProcessDATA.doInBackground. It replaces the static list and appends rows in
     * table order: alerts, circulars, classwork, then moments; getData's sort fixes the final
     * order later. Each cursor is closed after it is read, and the handler is closed on both
     * paths. If any read throws, the rows already appended stay in the list and the later tables
     * are skipped.
     */
    private void fetchData() {
        DatabaseHandler handlerDB = new DatabaseHandler(getContext());
        try {
            // A fresh list each time, so repeated loads do not duplicate rows.
            commonPojos = new ArrayList<>();
            Cursor cursorAlert = handlerDB.getAlert(STUDENT_ID);
            // The count check is needed because the do-while reads the first row before it tests
            // moveToNext; on an empty cursor that read would throw.
            if (cursorAlert != null && cursorAlert.getCount() > 0) {
                cursorAlert.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    // DataType tells later code which set of fields is filled; for an alert, the
                    // circular, classwork and moment fields stay at their defaults.
                    commonPojo.DataType = DATA_TYPE.ALERT;
                    commonPojo.alertUniqeId = cursorAlert.getInt(cursorAlert.getColumnIndexOrThrow("alertUniqeId"));
                    commonPojo.alertTransId=cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("alertTransId"));
                    commonPojo.alertMessage=cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("alertMessage"));
                    commonPojo.sentDate=cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("sentDate"));
                    commonPojo.sentBy=cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("sentBy"));
                    commonPojo.attachmentCount=cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("attachmentCount"));
                    commonPojo.attachments=cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("attachments"));
                    // Kept as text; getData counts an item as new only when this equals "true" in
                    // any letter case.
                    commonPojo.isNew=cursorAlert.getString(cursorAlert.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(commonPojo);
                } while (cursorAlert.moveToNext());
            }
            if (cursorAlert != null)
                cursorAlert.close();

            Cursor cursorCircular = handlerDB.getCircular(STUDENT_ID);
            if (cursorCircular != null && cursorCircular.getCount() > 0) {
                cursorCircular.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    commonPojo.DataType = DATA_TYPE.CIRCULAR;
                    commonPojo.CircularUniqeId = cursorCircular.getInt(cursorCircular.getColumnIndexOrThrow("CircularUniqeId"));
                    commonPojo.circularTransId = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("circularTransId"));
                    commonPojo.subject = cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("subject"));
                    commonPojo.description=cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("description"));
                    commonPojo.sentDate=cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("sentDate"));
                    commonPojo.senderName=cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("senderName"));
                    commonPojo.attachmentCount=cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("attachmentCount"));
                    commonPojo.attachments=cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("attachments"));
                    commonPojo.isNew=cursorCircular.getString(cursorCircular.getColumnIndexOrThrow("isNew"));
                    commonPojos.add(commonPojo);
                } while (cursorCircular.moveToNext());
            }
            if (cursorCircular != null)
                cursorCircular.close();

            Cursor cursorClasswork = handlerDB.getClasswork(STUDENT_ID);
            if (cursorClasswork != null && cursorClasswork.getCount() > 0) {
            cursorClasswork.moveToFirst();
            do {
                CommonPojo commonPojo = new CommonPojo();
                commonPojo.DataType = DATA_TYPE.CLASSWORK;
                // classWorkTransId is read as an int, while the alert and circular trans ids are
                // read as text.
                commonPojo.classWorkTransId = cursorClasswork.getInt(cursorClasswork.getColumnIndexOrThrow("classWorkTransId"));
                commonPojo.classWorkType = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("classWorkType"));
                commonPojo.classWorkDate = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("classWorkDate"));
                commonPojo.subject = cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("subject"));
                commonPojo.description=cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("description"));
                commonPojo.sentDate=cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("sentDate"));
                commonPojo.senderName=cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("senderName"));
                commonPojo.attachmentCount=cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("attachmentCount"));
                commonPojo.attachments=cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("attachments"));
                commonPojo.isNew=cursorClasswork.getString(cursorClasswork.getColumnIndexOrThrow("isNew"));
                commonPojos.add(commonPojo);
            } while (cursorClasswork.moveToNext());
        }
            if (cursorClasswork != null)
                cursorClasswork.close();

            Cursor cursorMoment = handlerDB.getMoment(STUDENT_ID);
            if (cursorMoment != null && cursorMoment.getCount() > 0) {
            cursorMoment.moveToFirst();
            do {
                CommonPojo commonPojo = new CommonPojo();
                // Moments carry photosCount and photos in place of attachmentCount and
                // attachments.
                commonPojo.DataType = DATA_TYPE.MOMENT;
                commonPojo.MomentUniqeId = cursorMoment.getInt(cursorMoment.getColumnIndexOrThrow("MomentUniqeId"));
                commonPojo.albumId = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("albumId"));
                commonPojo.albumTitle = cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("albumTitle"));
                commonPojo.albumDesc=cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("albumDesc"));
                commonPojo.imageName=cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("imageName"));
                commonPojo.imageLoc=cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("imageLoc"));
                commonPojo.sentBy=cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("sentBy"));
                commonPojo.sentDate=cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("sentDate"));
                commonPojo.photosCount=cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("photosCount"));
                commonPojo.photos=cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("photos"));
                commonPojo.isNew=cursorMoment.getString(cursorMoment.getColumnIndexOrThrow("isNew"));
                commonPojos.add(commonPojo);
            } while (cursorMoment.moveToNext());
        }
            if (cursorMoment != null)
                cursorMoment.close();
        handlerDB.close();

    }catch(Exception e)

    {
        Log.e("#EXC Fetch Main Data", e.toString());
        handlerDB.close();
    }
}

    private void init(View view) {
        // getContext() must be non-null here, which holds because init runs from onCreateView.
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; loadMore removes it from the list when the end is reached.
        footerView = inflater.inflate(R.layout.loadmore_footer, null, false);
        mainListView = view.findViewById(R.id.mainListView);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // A swipe calls onRefresh, which reloads the credentials before it sends the request.
        swipeRefreshLayout.setOnRefreshListener(this);

        // txtRefresh is a static view on HomeActivity: the tab shown owns its click, so it is taken
        // here only by the tab already shown. This path shows the blocking progress dialog; a
        // swipe refresh does not.
        refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike onRefresh, this path does not call fetchUserMaster first, so it sends the
                // credentials read in onCreateView or during the last swipe.
                if (Functions.isConnected(requireContext())) {
                    callLoginAPI(true);
                } else {
                    Functions.NoInternetToast(requireContext());
                }
            }
        };
        // Covers the tab shown first, whose setUserVisibleHint call may have come before the view
        // existed and so skipped the assignment.
        if (getUserVisibleHint()) {
            HomeActivity.txtRefresh.setOnClickListener(refreshListener);
        }
    }

    /**
     * Loads this student's user row into masterList, then asks the user to confirm logging out
     * that student. On Yes the student's data is deleted. If no user rows remain, the login flag
     * is cleared and LoginActivity opens; otherwise the current activity is finished and started
     * again with its own intent.
     */
    private void showAlert() {
        try {
            // Rebuilt on each call; at most one row is added.
            masterList = new ArrayList<>();
            DatabaseHandler handlerDB = new DatabaseHandler(requireContext());
            handlerDB.openDataBase();
            Log.e("student id1",""+STUDENT_ID);
            Cursor cursor = handlerDB.getUserMasterSpecific(STUDENT_ID);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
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
                master.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                master.profilePhoto = cursor.getString(cursor.getColumnIndexOrThrow("profilePhoto"));
                master.websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteURL"));
                master.isFeesTC = cursor.getString(cursor.getColumnIndexOrThrow("isFeesTC"));

                // Also refreshes the credentials that callLoginAPI sends.
                USER_ID = master.UserID;
                PASSWORD = master.Pass;
                PID = master.pId;
                masterList.add(master);
            }
        } catch (Exception ignored) {
        }

        // Precondition: a user row for STUDENT_ID exists, because the masterList.get(0) calls
        // below sit outside the try above.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage("Are your sure you wish to Logout for " + masterList.get(0).studentName + " ?").setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                (dialog, id) -> {
                    try {
                        DatabaseHandler handlerDB = new DatabaseHandler(requireContext());
                        handlerDB.openDataBase();
                        handlerDB.deleteData(masterList.get(0));
                        // Queried after the delete, so an empty result means this was the last
                        // stored student.
                        Cursor cursor = handlerDB.getUserMaster();

                        MDToast.makeText(requireContext(),
                                "Logged out successfully for " + masterList.get(0).studentName, Toast.LENGTH_SHORT, 1).show();
                        dialog.dismiss();

                        if (cursor == null || cursor.getCount() == 0) {
                            PrefUtils.setLogin(requireContext(), false);
                            // firstTime "true" is passed to LoginActivity only on this path, when
                            // no students remain.
                            startActivity(new Intent(requireContext(), LoginActivity.class)
                                    .putExtra("firstTime", "true"));
                            requireActivity().finish();
                        } else {
                            Intent intent = requireActivity().getIntent();
                            requireActivity().finish();
                            startActivity(intent);
                        }
                        handlerDB.close();
                    } catch (Exception e) {
                        Log.e("#EXC in logout", e.toString());
                    }
                });

        builder.setNegativeButton(
                "No",
                (dialog, id) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        // Not cancelable, so only Yes or No closes it.
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Static, so it needs no instance and acts on the shared adapter. Before any adapter exists,
     * adapter is null and the exception is swallowed; the value then goes unused until
     * setUserVisibleHint re-applies HomeActivity.filterValue.
     */
    public static void FilterChanged(String value) {
        try {
            adapter.filterData(value);
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a new adapter, counts new items for the badge, from zero, and sorts newest first.
     * A null isNew or a sentDate the sort cannot read throws here.
     */
    public void getData() {
        // The adapter is made first, so it exists for ProcessDATA's addData even when the counting
        // or the sorting below throws.
        adapter = new MyCustomAdapter(getContext());
        counter = 0;
        // Example: isNew values "true", "TRUE" and "false" give a counter of 2 and the badge shows
        // 2; with no new items the badge is hidden.
        for (int i = 0; i < commonPojos.size(); i++) {
            if (commonPojos.get(i).isNew.equalsIgnoreCase("true")) {
                counter = counter + 1;
            }
        }

        if (counter == 0) {
            HomeActivity.txtNewTag1.setVisibility(View.GONE);
        } else {
            HomeActivity.txtNewTag1.setVisibility(View.VISIBLE);
            HomeActivity.txtNewTag1.setText("" + counter);
        }
        // Sorting in place here orders the list that ProcessDATA then passes to addData.
        Collections.sort(commonPojos, new sortAcc_Date());
    }

    /**
     * Paging state for initlist and loadMore: sortedData is a sorted copy of commonPojos,
     * dataItems is the prefix shown so far, and next is the index of the first item not yet
     * copied.
     */
    ArrayList<CommonPojo> dataItems;
    ArrayList<CommonPojo> sortedData;
    /**
     * Page size; each page copies up to this many items.
     */
    int PAGING = 3;
    int next;

    /**
     * Copies the first page. With PAGING 3, five sorted items give dataItems 0..2 and next 3, and
     * two items give dataItems 0..1 and next 2. With no items, next ends at 1, because the final
     * increment runs in every case.
     */
    public void initlist() {
        dataItems = new ArrayList<CommonPojo>();
        sortedData = new ArrayList<CommonPojo>();
        sortedData.addAll(commonPojos);
        Collections.sort(sortedData, new sortAcc_Date());
        next = 0;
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
        next++;
    }

    /**
     * Appends the next PAGING items and finds the end of sortedData by catching the
     * IndexOutOfBoundsException that get throws. Example: with five items and next at 3, indexes 3
     * and 4 are added, index 5 throws, the end toast shows, the footer is removed and next becomes
     * 5. The size check compares against commonPojos, so commonPojos must still have the size
     * sortedData was copied from.
     */
    public void loadMore() {
        int index = next;

        if (dataItems.size() < commonPojos.size()) {
            try {
                for (index = next; index < next + PAGING; index++) {
                    dataItems.add(sortedData.get(index));
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
                mainListView.removeFooterView(footerView);
            }
            // Reached after a full page and after a short last page alike.
            adapter.notifyDataSetChanged();
            isLoading = false;
            next = index;
        } else {
            Toast.makeText(getContext(), "You have reach to last record", Toast.LENGTH_SHORT).show();
            mainListView.removeFooterView(footerView);
        }
    }

    /**
     * Cleared by loadMore after a page is appended.
     */
    boolean isLoading = false;

    // Sorts newest first by sentDate
    public class sortAcc_Date implements Comparator<CommonPojo> {

        /**
         * SimpleDateFormat keeps parse state, and each sort in this class creates its own
         * comparator, so one format is never shared between sorts. Dates must be day first, as
         * dd-MM-yyyy HH:mm:ss.
         */
        final DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

        @Override
        public int compare(CommonPojo first, CommonPojo second) {
            try {
                // The arguments are swapped, so the later of two dates compares as smaller and
                // sorts first. A null or unreadable sentDate becomes an IllegalArgumentException,
                // which escapes Collections.sort to its caller.
                return f.parse(second.sentDate).compareTo(f.parse(first.sentDate));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /**
     * Reads this student's user row into master and copies its UserID, Pass and pId into USER_ID,
     * PASSWORD and PID for callLoginAPI. Every matching row is visited, so with several rows the
     * last one wins; with none, master and the three strings keep their earlier values. Fewer
     * columns are read here than in showAlert, so fields such as gender and profilePhoto are left
     * unset on master.
     */
    private void fetchUserMaster() {
        try {
            handler = new DatabaseHandler(getContext());
            handler.openDataBase();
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

                    USER_ID = master.UserID;
                    PASSWORD = master.Pass;
                    PID = master.pId;
                } while (cursor.moveToNext());
            }
            if (cursor != null)
                cursor.close();
            handler.close();
        } catch (Exception e) {
            Log.e("#EXC e", e.toString());
            // A failure such as a missing column leaves master partly filled, with the handler
            // closed.
            handler.close();
        }
    }

    /**
     * Loads the feed: doInBackground reads the database, and onPostExecute counts, sorts and binds
     * on the main thread. Each run replaces the shared adapter and list, so running it after a
     * refresh rebuilds the view from the database.
     */
    public class ProcessDATA extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                getData();
            } catch (Exception e) {
                Log.e("#EXC getData", e.toString());
            }
            // addData gets the whole list, not the dataItems page, together with the student id.
            adapter.addData(commonPojos, true, STUDENT_ID);
            mainListView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stops at once; this path gives no feedback except the result toasts.
        swipeRefreshLayout.setRefreshing(false);
        if (Functions.isConnected(getContext())) {
            // Re-reads the credentials first so that the request uses the current user row.
            fetchUserMaster();
            callLoginAPI(false);
        } else {
            Functions.NoInternetToast(getContext());
        }
    }

    /**
     * Set by fetchUserMaster or showAlert; until a user row is read they stay empty, and a request
     * then goes out with empty strings.
     */
    String USER_ID = "";
    String PID = "";
    String PASSWORD = "";
    /**
     * Filled by showAlert with at most one row.
     */
    ArrayList<UserMaster> masterList;

    /**
     * Sends the saved credentials with device details, the stored moment id and the last fetch
     * date. On a success status it hands the response to ProcessLoginDATA; a different status
     * shows the server's resultMsg, and an empty body or a network failure shows a generic error.
     * Exceptions thrown while the request is built or enqueued are only logged.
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
            request.password = PASSWORD;
            request.deviceKey = PrefUtils.getDeviceToken(getContext());
            request.deviceType = Functions.getDeviceModel(getContext());
            request.appVersion = Functions.getVersionName(getContext());
            // The moment id is looked up by PID.
            request.albumId = PrefUtils.getMomentId(getContext(), PID);
            request.lastFetchDate = PrefUtils.getLastFetchDate(getContext());
            // firstCall is always "N" on this path.
            request.firstCall = "N";

            // Keep the password out of the file log
            request.password = "***";
            String requestLog = new Gson().toJson(request);
            // Restored right after serialising and before the request is enqueued, so the server
            // still gets the real password.
            request.password = PASSWORD;
            Functions.WriteFileLog("REFRESH Request From child 1 " + requestLog);
            RestClient.get().doLogin(request).enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // The callback can arrive after the fragment is detached, when getString and
                    // the context calls below would fail, so it returns early.
                    if (!isAdded())
                        return;
                    if (showProgressBar)
                        dialog.dismiss();

                    if (response.body() != null) {
                        Functions.WriteFileLog("REFRESH Response From child 1 " + new Gson().toJson(response.body()));
                        // Compared ignoring case, so a status of "Success" also passes.
                        if (response.body().loginStatus.equalsIgnoreCase("success")) {
                            // Saving runs off the main thread; the feed reload follows in its
                            // onPostExecute.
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
                    if (!isAdded())
                        return;
                    if (showProgressBar)
                        dialog.dismiss();
                    MDToast.makeText(getContext(), getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Saves the four returned lists and then reloads the feed. anyNewMessageFound becomes true as
     * soon as any list has an entry. An exception stops saving at that point, and records saved
     * before it stay saved; the fetch date then stays where it was, so the next refresh asks again.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {
        /**
         * Set before each record is saved, so it is true even when saving that first record
         * throws.
         */
        boolean anyNewMessageFound = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LoginResponse doInBackground(LoginResponse... loginResponses) {
            // Only the first argument is used.
            LoginResponse loginResponse = loginResponses[0];
            DatabaseHandler handlerDB = new DatabaseHandler(getContext());
            try {
                handlerDB.openDataBase();

                // The user row is updated from the response before any list is saved, so if this
                // throws, nothing from the lists is stored.
                handlerDB.updateUserMaster(loginResponse.pId, loginResponse.admissionNo,
                        loginResponse.schoolName, loginResponse.schoolLogo, loginResponse.parentName,
                        loginResponse.studentName, loginResponse.className, loginResponse.divisionName,
                        loginResponse.rollNo, loginResponse.instDbValue, loginResponse.feesDbName,
                        loginResponse.feesEntryType, loginResponse.configProp, loginResponse.localhostProp,
                        loginResponse.admissionType, loginResponse.sectionName, loginResponse.ssoName,
                        loginResponse.ssoPass, loginResponse.gender, loginResponse.profilePhoto, loginResponse.websiteURL);

                for (int i = 0; i < loginResponse.ALERT.size(); i++) {
                    anyNewMessageFound = true;
                    Alert alert = loginResponse.ALERT.get(i);
                    List<Attachment> alertAttachmentList = alert.attachments;
                    String alertAttachmentPaths = "";

                    // Each entry is stored as "@type#name#location~size"
                    for (int k = 0; k < alertAttachmentList.size(); k++) {
                        alertAttachmentPaths += "@" + alertAttachmentList.get(k).fileType + "#" +
                                alertAttachmentList.get(k).fileName + "#" +
                                alertAttachmentList.get(k).fileLocation + "~" +
                                alertAttachmentList.get(k).fileSize;
                    }
                    // Example: two attachments give a count of "2" and paths
                    // "@pdf#a.pdf#loc1~120@jpg#b.jpg#loc2~30"; with no attachments the count is
                    // "0" and the paths are an empty string.
                    handlerDB.saveAlert(loginResponse.pId, loginResponse.instDbValue, alert.alertTransId, alert.alertMessage,
                            alert.sentDate, alert.sentBy, alert.alertTransId,
                            alertAttachmentList.size() + "", alertAttachmentPaths);
                }

                for (int i = 0; i < loginResponse.CIRCULAR.size(); i++) {
                    anyNewMessageFound = true;
                    Circular circular = loginResponse.CIRCULAR.get(i);
                    // Circulars and classwork use AttachmentOther, whose location field is
                    // filePath rather than fileLocation.
                    List<AttachmentOther> circularAttachmentList = circular.attachments;
                    String circularAttachmentPaths = "";

                    for (int k = 0; k < circularAttachmentList.size(); k++) {
                        circularAttachmentPaths += "@" + circularAttachmentList.get(k).fileType + "#" +
                                circularAttachmentList.get(k).fileName + "#" +
                                circularAttachmentList.get(k).filePath + "~" +
                                circularAttachmentList.get(k).fileSize;
                    }
                    handlerDB.saveCircular(loginResponse.pId, loginResponse.instDbValue, circular.circularTransId, circular.subject,
                            circular.description, circular.sentDate, circular.senderName,
                            circularAttachmentList.size() + "", circularAttachmentPaths);
                }

                for (int i = 0; i < loginResponse.CLASSWORK.size(); i++) {
                    anyNewMessageFound = true;
                    ClassWork classWork = loginResponse.CLASSWORK.get(i);
                    List<AttachmentOther> classWorkAttachmentList = classWork.attachments;
                    String classWorkAttachmentPaths = "";

                    for (int k = 0; k < classWorkAttachmentList.size(); k++) {
                        classWorkAttachmentPaths += "@" + classWorkAttachmentList.get(k).fileType + "#" +
                                classWorkAttachmentList.get(k).fileName + "#" +
                                classWorkAttachmentList.get(k).filePath + "~" +
                                classWorkAttachmentList.get(k).fileSize;
                    }
                    handlerDB.saveClassWork(loginResponse.pId, loginResponse.instDbValue, classWork.classWorkTransId, classWork.classWorkType,
                            classWork.classWorkDate, classWork.subject,
                            classWork.description, classWork.sentDate, classWork.senderName,
                            classWorkAttachmentList.size() + "", classWorkAttachmentPaths);
                }

                for (int i = 0; i < loginResponse.MOMENTS.size(); i++) {
                    anyNewMessageFound = true;
                    Moment moment = loginResponse.MOMENTS.get(i);
                    List<Photos> photos = moment.photos;
                    String momentPhotoPaths = "";

                    // Photos use the same stored format, built from imageName and imageLoc.
                    for (int k = 0; k < photos.size(); k++) {
                        momentPhotoPaths += "@" + photos.get(k).fileType + "#" +
                                photos.get(k).imageName + "#" +
                                photos.get(k).imageLoc + "~" +
                                photos.get(k).fileSize;
                    }
                    handlerDB.saveMoment(loginResponse.pId, loginResponse.instDbValue, moment.albumId, moment.albumTitle,
                            moment.albumDesc, moment.imageName, moment.imageLoc,
                            moment.sentDate, moment.sentBy, photos.size() + "", momentPhotoPaths);
                }
                // The fetch date is advanced only once everything is saved.
                PrefUtils.setLastFetchDate(getContext());
            } catch (Exception e) {
                Log.e("EXC", e.toString());
            } finally {
                // Closed on both the success path and the failure path.
                handlerDB.close();
            }
            // The response is returned even after a failure, so onPostExecute still runs the
            // version check and the reload.
            return loginResponse;
        }

        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            // Stops here if the fragment was detached while saving, so no toast, update check or
            // reload runs.
            if (!isAdded())
                return;
            // The toast shows whether the response had any entries, not how many were saved.
            if (anyNewMessageFound) {
                MDToast.makeText(getContext(), "Some new messages received", Toast.LENGTH_SHORT, 1).show();
            } else {
                MDToast.makeText(getContext(), "No New Message received", Toast.LENGTH_SHORT, 0).show();
            }
            try {
                // A missing or non-numeric version leaves SERVER_APP_VERSION at its previous
                // value, 0.0 until a parse succeeds, and the comparison in checkUpdate uses that
                // value.
                SERVER_APP_VERSION = Double.valueOf(loginResponse.playStoreAppVersion);
            } catch (Exception e) {
            }
            checkUpdate();

            // Reloads the feed from the database, which now holds the saved records, and replaces
            // the shared adapter and list.
            new ProcessDATA().execute();
        }
    }

    /**
     * Updated after each successful refresh and compared, as a double, against the installed
     * versionName.
     */
    double SERVER_APP_VERSION = 0.0;

    /**
     * Example: a server version of 2.5 against an installed 2.4 shows the dialog, while an equal
     * or lower server version does nothing. Only NameNotFoundException is caught here, so a
     * versionName that Double.valueOf cannot read throws out to onPostExecute.
     */
    public void checkUpdate() {
        PackageInfo pInfo = null;
        try {
            pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            double currentVersion = Double.valueOf(pInfo.versionName);
            if (SERVER_APP_VERSION > currentVersion) {
                showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back and outside touches do not close this dialog. Its only button opens the store page
     * through the market scheme and falls back to the web page when no app handles that scheme.
     */
    private void showUpdateDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("New Update Available!");
        builder.setMessage(message);
        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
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
