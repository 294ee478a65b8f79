/*
 * Runs the home screen for up to three children stored in the local database, one tab and one
 * fragment per child. onCreate wires the views, then fetchUserMaster reads every stored row into
 * the static masterList. getLatestData then either shows the tabs at once or first re-logs in each
 * child through the REST client, and each login answer rebuilds the tabs. The menu button and the
 * child header fetch the school's feature flags and build floating buttons and bottom-sheet tiles,
 * whose integer tags actionMenuClick maps to screens. ProcessLoginDATA writes login payloads to
 * the database off the main thread and records the server app version, which drives the update
 * prompt. State shared across calls includes currentUserMaster, the static masterList, filterValue
 * and the per-tab new-item badge views.
 */
package com.garritia.schoolconnect.HomeScreens;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.ContactUsActivity;
import com.garritia.schoolconnect.LoginActivity;
import com.garritia.schoolconnect.ProfileActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.SplashActivity;
import com.garritia.schoolconnect.TransportActivity;
import com.garritia.schoolconnect.WebViewActivity;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.GetSchoolFeatures;
import com.garritia.schoolconnect.api.requestmodels.LoginRequest;
import com.garritia.schoolconnect.api.responsepojos.Alert;
import com.garritia.schoolconnect.api.responsepojos.Attachment;
import com.garritia.schoolconnect.api.responsepojos.AttachmentOther;
import com.garritia.schoolconnect.api.responsepojos.Circular;
import com.garritia.schoolconnect.api.responsepojos.ClassWork;
import com.garritia.schoolconnect.api.responsepojos.GetSchoolFeatureResponse;
import com.garritia.schoolconnect.api.responsepojos.LoginResponse;
import com.garritia.schoolconnect.api.responsepojos.Moment;
import com.garritia.schoolconnect.api.responsepojos.Photos;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.attendance.AttendanceActivity;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.event.EventActivity;
import com.garritia.schoolconnect.fees.FeesHomeActivity;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;
import com.garritia.schoolconnect.helper.PrefUtils;
import com.garritia.schoolconnect.reportcard.ReportCardActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends BaseActivity {
    /**
     * Static fields are overwritten by each new instance's init or setupTabText. showFilterDialog
     * reads the tab count to decide which fragment classes get a filter change.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Each tab's new-item badge, assigned by position (0, 1, 2) in setupTabText and filled with
     * unread counts in getLatestData. A badge stays null until a tab at its position has been
     * built.
     */
    public static TextView txtNewTag1, txtNewTag2, txtNewTag3;
    public static TfTextView txtLogout, txtFilter;
    /**
     * Label of the active filter. It is compared with the filterItem entries to preselect the
     * dialog row, and onResume sets it back to "All".
     */
    public static String filterValue = "";
    public static TfTextView txtAddChild, txtRefresh;
    public TfTextView txtSchoolName;
    /**
     * A new adapter replaces this one each time showTabs runs.
     */
    HomePageFragmentPageAdapter mAdapter;
    RelativeLayout rlProgress;
    View shadowView;
    ImageView imgSchoolLogo;
    int previousFragmentPos = 0;
    CircleImageView imgChildImage;
    LinearLayout liMoreAboutChild;
    FilterInterface filterInterface;
    boolean isActivityPause = false;
    FloatingActionMenu menu;
    /**
     * The bottom sheet from the last successful feature fetch. actionMenuClick dismisses it on
     * every click. The floating buttons and tiles that reach that listener are only built in the
     * same branch that assigns this field.
     */
    BottomSheetDialog dialog;
    static TextView txtMoreAboutChild;
    /**
     * The child whose page is selected, used by the header, logout, feature fetch and menu
     * routing. onCreate starts it as an empty record, showTabs sets it to masterList.get(0), and
     * onPageSelected moves it as pages change.
     */
    UserMaster currentUserMaster;
    /**
     * Filter labels from R.array.filter. They are loaded in onCreate before any click can open the
     * filter dialog.
     */
    CharSequence[] filterItem;
    /**
     * Static list of stored children, replaced on each fetchUserMaster call. Index i matches pager
     * page i and tab i, so masterList.get(position) is the child shown on that page.
     */
    static ArrayList<UserMaster> masterList;
    /**
     * Stays 0 until onPostExecute parses a version from a login response. onResume calls
     * checkUpdate only when this value is positive.
     */
    double SERVER_APP_VERSION = 0;

    /**
     * Setup order matters: init must find the views before fetchUserMaster, because
     * fetchUserMaster can reach showTabs, which styles tabLayout and sets the header views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Gives click handlers an empty record to read until showTabs picks the first stored
        // child.
        currentUserMaster = new UserMaster();

        filterItem = getResources().getStringArray(R.array.filter);
        init();
        // Loads the children and, through getLatestData, builds the tabs or starts the per-child
        // refresh.
        fetchUserMaster();

        // Asks for external storage write permission with request code 1 whenever the system
        // reports that no rationale should be shown. That includes the first launch and the case
        // where the permission is already granted.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    /**
     * Binds the header, menu and tab views, sets their starting visibility and attaches the click
     * handlers. It keeps no data of its own; every handler reads currentUserMaster or masterList
     * when it fires.
     */
    private void init() {
        imgChildImage = findViewById(R.id.imgChildImage);
        liMoreAboutChild = findViewById(R.id.liMoreAboutChild);
        rlProgress = findViewById(R.id.rlProgress);
        txtMoreAboutChild = findViewById(R.id.txtMoreAboutChild);
        txtLogout = findViewById(R.id.txtLogout);
        txtRefresh = findViewById(R.id.txtRefresh);
        txtFilter = findViewById(R.id.txtFilter);
        txtAddChild = findViewById(R.id.txtAddChild);
        // Starting state: progress hidden and header (child name, photo, school logo) visible.
        // getSchoolFeatures flips these while a request is in flight.
        rlProgress.setVisibility(View.GONE);
        txtMoreAboutChild.setVisibility(View.VISIBLE);
        imgChildImage.setVisibility(View.VISIBLE);
        shadowView = findViewById(R.id.shadowView);
        imgSchoolLogo = findViewById(R.id.imgSchoolLogo);
        imgSchoolLogo.setVisibility(View.VISIBLE);
        txtSchoolName = findViewById(R.id.txtSchoolName);
        menu = findViewById(R.id.menu);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        // With a limit of 1, the pager keeps one page on each side of the current page alive.
        // showTabs sets the same limit again after attaching the adapter.
        viewPager.setOffscreenPageLimit(1);

        txtFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        // When the menu is closed, a press never opens it directly. It fetches the feature flags,
        // which rebuild the menu buttons and show the bottom sheet. When the menu is open, a press
        // closes it with animation.
        menu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!menu.isOpened()) {
                    if (Functions.isConnected(HomeActivity.this))
                        getSchoolFeatures();
                    else
                        Functions.NoInternetToast(HomeActivity.this);
                } else {
                    menu.close(true);
                }
            }
        });

        // Header tap refreshes the selected child with isMove false, so the tabs are not rebuilt,
        // and fetches the feature list at the same time. The two requests are independent and may
        // finish in either order.
        liMoreAboutChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Functions.isConnected(HomeActivity.this)) {
                    callLoginAPI(currentUserMaster.UserID, currentUserMaster.Pass, false, currentUserMaster.pId);
                    getSchoolFeatures();
                } else {
                    Functions.NoInternetToast(HomeActivity.this);
                }
            }
        });

        txtAddChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Functions.isConnected(HomeActivity.this)) {
                    // The limit of three children matches getAllFragments, which only builds tab
                    // sets for one, two or three children. The same check is repeated for the Add
                    // Child menu entry in actionMenuClick.
                    if (masterList.size() < 3)
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class).putExtra("firstTime", "false"));
                    else
                        showAlertValidation("You cannot add more than 3 children. Delete any one child details to add the new child");
                } else {
                    Functions.NoInternetToast(HomeActivity.this);
                }
            }
        });

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert();
            }
        });
    }

    /**
     * Shows a single-choice list of the filter labels with the current filterValue checked. The
     * loop keeps the last matching index, and with no match the first row stays checked; for
     * example, filterValue "All" at index 0 gives checkedItem 0.
     */
    public void showFilterDialog() {
        int checkedItem = 0;

        for (int j = 0; j < filterItem.length; j++) {
            if (filterItem[j].equals(filterValue))
                checkedItem = j;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setSingleChoiceItems(filterItem, checkedItem, null)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The checked row is read from the dialog's own list view, so the
                                // choice counts only when OK is pressed. Cancel leaves filterValue
                                // unchanged.
                                int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                filterValue = filterItem[selectedPosition].toString();
                                // Each child fragment class has its own static FilterChanged. The
                                // tab count decides how many are told: with two tabs, HomeFragment
                                // and HomeFragmentTwo get the new value. A count outside 1 to 3
                                // notifies none.
                                switch (tabLayout.getTabCount()) {
                                    case 1:
                                        HomeFragment.FilterChanged(filterValue);
                                        break;
                                    case 2:
                                        HomeFragment.FilterChanged(filterValue);
                                        HomeFragmentTwo.FilterChanged(filterValue);
                                        break;
                                    case 3:
                                        HomeFragment.FilterChanged(filterValue);
                                        HomeFragmentTwo.FilterChanged(filterValue);
                                        HomeFragmentThree.FilterChanged(filterValue);
                                        break;
                                }
                            }
                        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Marks all new items as seen every time the activity stops. Any database error is only
     * logged, and the badges keep their old counts until they are refreshed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            DatabaseHandler handler = new DatabaseHandler(HomeActivity.this);
            handler.openDataBase();
            handler.updateAllNewTags();
            handler.close();
            Log.e("HomeFragment1 onPause", "updateAllNewTags");
        } catch (Exception e) {
            Log.e("Exc onPause", e.toString());
        }
    }

    /**
     * Stores the time the user left. onResume measures the time away against this value.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActivityPause = true;

        try {
            PrefUtils.setLastAppOpentTime(this);
        } catch (Exception e) { }
    }

    /**
     * Does four things on every resume: it checks time away, resets the filter, checks for an
     * update, and reloads the child list if the stored row count has changed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            DateTime currTime = new DateTime();
            DateTime oldTime = DateTime.parse(PrefUtils.getLastAppOpentTime(this));
            // The gap between now and the last stored time, in milliseconds. The threshold 20 * 60
            // * 1000 is 1,200,000. Returning after 25 minutes gives 1,500,000, which restarts at
            // SplashActivity with clear-top and new-task flags and finishes this activity.
            // Returning after 5 minutes (300,000) only refreshes the stored time.
            long diff = currTime.getMillis() - oldTime.getMillis();

            Log.e("currTime", "" + currTime);
            Log.e("oldTime", "" + oldTime);
            Log.e("diff", "" + diff);

            // Restart from the splash screen after 20 minutes away
            if (diff >= 20 * 60 * 1000) {
                // Both branches store a fresh time, so the next check counts from this resume. Any
                // parse or preference exception is swallowed and the screen just continues.
                PrefUtils.setLastAppOpentTime(this);
                Intent intent = new Intent(this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else
                PrefUtils.setLastAppOpentTime(this);
        } catch (Exception e) { }

        Log.e("homeDebug", "resume");
        // After this, the filter dialog preselects the row equal to "All" if the array has one, or
        // row 0. The fragments are not called here.
        filterValue = "All";
        // Skipped until a login response has set a server version. After that, each return to the
        // screen can show the update dialog again.
        if (SERVER_APP_VERSION > 0)
            checkUpdate();
        try {
            DatabaseHandler handler = new DatabaseHandler(this);
            handler.openDataBase();
            Cursor cursor = handler.getUserMaster();
            Log.e("homeDebug", "resume 0000");

            // Reloads only when the stored row count differs from the list size. For example,
            // after LoginActivity adds a second child, the cursor has 2 rows against a list of 1,
            // so fetchUserMaster rebuilds the list and the tabs. An unchanged count skips the
            // reload even if row contents changed.
            if (masterList != null && masterList.size() != cursor.getCount())
                fetchUserMaster();
            cursor.close();
            handler.close();
            Log.e("homeDebug", "resume 1111");
        } catch (Exception e) {
            Log.e("homeDebug", e.toString());
        }
    }

    /**
     * Chooses how the tabs first appear. When the launch intent's isFromNotification extra equals
     * "true" (any case), each child is logged in again with isMove true, so every answer or
     * failure rebuilds the tabs. Otherwise the tabs are shown at once from stored data.
     */
    private void getLatestData() {
        if (getIntent().getStringExtra("isFromNotification").equalsIgnoreCase("true")) {
            for (int i = 0; i < masterList.size(); i++) {
                // When offline in this branch, no request is sent for that child and nothing here
                // calls showTabs.
                if (Functions.isConnected(HomeActivity.this)) {
                    callLoginAPI(masterList.get(i).UserID, masterList.get(i).Pass, true, masterList.get(i).pId);
                    try {
                        DatabaseHandler handler = new DatabaseHandler(HomeActivity.this);
                        int count;

                        switch (i) {
                            case 0:
                                // Counts new items for this child under the key pId + "#" +
                                // instDbValue; pId "12" with instDbValue "A" gives "12#A". The
                                // count is read right after the request is queued, before that
                                // response is saved by ProcessLoginDATA.
                                count = handler.getNewTagCount(masterList.get(i).pId + "#" + masterList.get(i).instDbValue);

                                if (count == 0)
                                    txtNewTag1.setVisibility(View.GONE);
                                else {
                                    txtNewTag1.setVisibility(View.VISIBLE);
                                    txtNewTag1.setText("" + count);
                                }
                                break;
                            case 1:
                                count = handler.getNewTagCount(masterList.get(i).pId + "#" + masterList.get(i).instDbValue);

                                if (count == 0)
                                    txtNewTag2.setVisibility(View.GONE);
                                else {
                                    txtNewTag2.setVisibility(View.VISIBLE);
                                    txtNewTag2.setText("" + count);
                                }
                                break;
                            case 2:
                                count = handler.getNewTagCount(masterList.get(i).pId + "#" + masterList.get(i).instDbValue);

                                if (count == 0)
                                    txtNewTag3.setVisibility(View.GONE);
                                else {
                                    txtNewTag3.setVisibility(View.VISIBLE);
                                    txtNewTag3.setText("" + count);
                                }
                                break;
                        }
                        handler.close();
                    } catch (Exception e) {
                        Log.e("#Exc in FindNewTag", e.toString());
                    }
                }
            }
        } else
            showTabs();
    }

    /**
     * Sends a login for one stored child using its saved credentials, the device token and model,
     * the app version, the child's album id and the last fetch date. A successful payload is
     * handed to ProcessLoginDATA for saving. When isMove is true, the tabs are rebuilt after any
     * outcome: success, error status, failure or an exception while building the call.
     */
    private void callLoginAPI(String userName, String password, boolean isMove, String pId) {
        try {
            Log.e("homeDebug1", "callLoginAPI");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.userName = userName;
            loginRequest.password = password;
            loginRequest.deviceKey = PrefUtils.getDeviceToken(this);
            loginRequest.deviceType = Functions.getDeviceModel(this);
            loginRequest.appVersion = Functions.getVersionName(this);
            loginRequest.albumId = PrefUtils.getMomentId(this, pId);
            loginRequest.lastFetchDate = PrefUtils.getLastFetchDate(this);
            // Marked "N" on every refresh from this screen.
            loginRequest.firstCall = "N";

            // enqueue is asynchronous. The callbacks run on the main thread, so they can touch
            // views and start the AsyncTask.
            Call<LoginResponse> loginCall = RestClient.get().doLogin(loginRequest);
            loginCall.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    if (response.body() != null) {
                        // The status is compared case-insensitively. Only "success" saves data;
                        // any other status shows the server's resultMsg.
                        if (response.body().loginStatus.equalsIgnoreCase("success")) {
                            new ProcessLoginDATA().execute(response.body());
                        } else
                            MDToast.makeText(HomeActivity.this, response.body().resultMsg, Toast.LENGTH_LONG, 3).show();
                    } else {
                        MDToast.makeText(HomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                    // Runs after the save task is only started, not finished, so rebuilt fragments
                    // may read the database before the new rows are written.
                    if (isMove)
                        showTabs();
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    if (isMove)
                        showTabs();
                }
            });
        } catch (Exception e) {
            if (isMove)
                showTabs();
            Log.e("EXC In HomeActivity", e.toString());
        }
    }

    /**
     * Fetches the selected child's school feature flags and turns them into menu entries. A
     * floating action button is added to the menu and, for most features, a tile in a new
     * bottom-sheet grid. Every button and tile carries an integer under R.id.floatingActionMenu
     * that actionMenuClick switches on.
     */
    private void getSchoolFeatures() {
        try {
            // Swaps the header for the progress view until the call returns. Both callbacks
            // restore it.
            rlProgress.setVisibility(View.VISIBLE);
            txtMoreAboutChild.setVisibility(View.GONE);
            imgChildImage.setVisibility(View.INVISIBLE);

            GetSchoolFeatures getSchoolFeatures = new GetSchoolFeatures();
            // The server is keyed only by the selected child's instDbValue, so two children at one
            // school get the same flags.
            getSchoolFeatures.instDbValue = currentUserMaster.instDbValue;

            Call<GetSchoolFeatureResponse> getSchoolFeatureResponseCall = RestClient.get().getSchoolFeatures(getSchoolFeatures);
            getSchoolFeatureResponseCall.enqueue(new Callback<GetSchoolFeatureResponse>() {
                @Override
                public void onResponse(Call<GetSchoolFeatureResponse> call, Response<GetSchoolFeatureResponse> response) {
                    rlProgress.setVisibility(View.GONE);
                    txtMoreAboutChild.setVisibility(View.VISIBLE);
                    imgChildImage.setVisibility(View.VISIBLE);

                    // A null body shows the generic error toast. The inner null check repeats the
                    // outer one, so it always passes.
                    if (response != null && response.body() != null) {
                        if (response.body() != null) {
                            // ResponseCode is a string and must equal "200" in any case; any other
                            // code shows ResponseMsg. With "200" and an empty or null feature
                            // list, nothing is shown and no message appears.
                            if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                                if (response.body().features != null && response.body().features.size() > 0) {
                                    View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
                                    GridLayout gridLayout = view.findViewById(R.id.gridLayout);
                                    TextView txtTitle = view.findViewById(R.id.txtTitle);
                                    txtTitle.setText(txtMoreAboutChild.getText());
                                    // Clears buttons from earlier fetches so repeated taps do not
                                    // stack duplicate entries. Only the first feature record is
                                    // read; each flag must equal "Y" in any case to add its entry.
                                    menu.removeAllMenuButtons();

                                    if (response.body().features.get(0).ADD_CHILD.equalsIgnoreCase("Y")) {
                                        FloatingActionButton floatingActionButton = new FloatingActionButton(HomeActivity.this);
                                        floatingActionButton.setLabelText("Add Child");
                                        floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                                        floatingActionButton.setImageResource(R.drawable.ic_add_child);
                                        // The tag number (0 Add Child, 1 Personal Info, 2 Event
                                        // Calendar, 3 Progress Report, 4 Transport, 5 Pay Fees, 7
                                        // Attendance, 8 Logout, 9 Website, 10 Contact Us) is the
                                        // routing key for actionMenuClick. Add Child and Logout
                                        // get a floating button only.
                                        floatingActionButton.setTag(R.id.floatingActionMenu, 0);
                                        menu.addMenuButton(floatingActionButton, 0);
                                        floatingActionButton.setOnClickListener(actionMenuClick);
                                    }

                                    if (response.body().features.get(0).PERSONAL_INFO.equalsIgnoreCase("Y")) {
                                        FloatingActionButton floatingActionButton = new FloatingActionButton(HomeActivity.this);
                                        floatingActionButton.setLabelText("Personal Info");
                                        floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                                        floatingActionButton.setImageResource(R.drawable.ic_personal_info);
                                        floatingActionButton.setTag(R.id.floatingActionMenu, 1);
                                        menu.addMenuButton(floatingActionButton, 1);
                                        floatingActionButton.setOnClickListener(actionMenuClick);

                                        View gridItem = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                        ImageView imgIcon = gridItem.findViewById(R.id.imgIcon);
                                        TextView txtItemTitle = gridItem.findViewById(R.id.txtTitle);
                                        LinearLayout bottom_sheet_tile = gridItem.findViewById(R.id.bottom_sheet_tile);

                                        Glide.with(HomeActivity.this).load(R.drawable.ic_personal_info).into(imgIcon);
                                        txtItemTitle.setText("Personal Info");
                                        bottom_sheet_tile.setTag(R.id.floatingActionMenu, 1);
                                        bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                        gridLayout.addView(gridItem);
                                    }

                                    if (response.body().features.get(0).EVENT_CAL.equalsIgnoreCase("Y")) {
                                        FloatingActionButton floatingActionButton = new FloatingActionButton(HomeActivity.this);
                                        floatingActionButton.setLabelText("Event Calendar");
                                        floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                                        floatingActionButton.setImageResource(R.drawable.ic_event_cal);
                                        floatingActionButton.setTag(R.id.floatingActionMenu, 2);
                                        menu.addMenuButton(floatingActionButton, 2);
                                        floatingActionButton.setOnClickListener(actionMenuClick);

                                        View gridItem = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                        ImageView imgIcon = gridItem.findViewById(R.id.imgIcon);
                                        TextView txtItemTitle = gridItem.findViewById(R.id.txtTitle);
                                        LinearLayout bottom_sheet_tile = gridItem.findViewById(R.id.bottom_sheet_tile);

                                        Glide.with(HomeActivity.this).load(R.drawable.ic_event_cal).into(imgIcon);
                                        txtItemTitle.setText("Event Calendar");
                                        bottom_sheet_tile.setTag(R.id.floatingActionMenu, 2);
                                        bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                        gridLayout.addView(gridItem);
                                    }

                                    if (response.body().features.get(0).PROGRESS_REPORT.equalsIgnoreCase("Y")) {
                                        FloatingActionButton floatingActionButton = new FloatingActionButton(HomeActivity.this);
                                        floatingActionButton.setLabelText("Progress Report");
                                        floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                                        floatingActionButton.setImageResource(R.drawable.ic_progress_report);
                                        floatingActionButton.setTag(R.id.floatingActionMenu, 3);
                                        menu.addMenuButton(floatingActionButton, 3);
                                        floatingActionButton.setOnClickListener(actionMenuClick);

                                        View gridItem = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                        ImageView imgIcon = gridItem.findViewById(R.id.imgIcon);
                                        TextView txtItemTitle = gridItem.findViewById(R.id.txtTitle);
                                        LinearLayout bottom_sheet_tile = gridItem.findViewById(R.id.bottom_sheet_tile);

                                        Glide.with(HomeActivity.this).load(R.drawable.ic_progress_report).into(imgIcon);
                                        txtItemTitle.setText("Progress Report");
                                        bottom_sheet_tile.setTag(R.id.floatingActionMenu, 3);
                                        bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                        gridLayout.addView(gridItem);
                                    }

                                    if (response.body().features.get(0).TRANSPORT.equalsIgnoreCase("Y")) {
                                        FloatingActionButton floatingActionButton = new FloatingActionButton(HomeActivity.this);
                                        floatingActionButton.setLabelText("Transport");
                                        floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                                        floatingActionButton.setImageResource(R.drawable.ic_transport);
                                        floatingActionButton.setTag(R.id.floatingActionMenu, 4);
                                        menu.addMenuButton(floatingActionButton, 4);
                                        floatingActionButton.setOnClickListener(actionMenuClick);

                                        View gridItem = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                        ImageView imgIcon = gridItem.findViewById(R.id.imgIcon);
                                        TextView txtItemTitle = gridItem.findViewById(R.id.txtTitle);
                                        LinearLayout bottom_sheet_tile = gridItem.findViewById(R.id.bottom_sheet_tile);

                                        Glide.with(HomeActivity.this).load(R.drawable.ic_transport).into(imgIcon);
                                        txtItemTitle.setText("Transport");
                                        bottom_sheet_tile.setTag(R.id.floatingActionMenu, 4);
                                        bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                        gridLayout.addView(gridItem);
                                    }

                                    if (response.body().features.get(0).PAY_FEES.equalsIgnoreCase("Y")) {
                                        FloatingActionButton floatingActionButton = new FloatingActionButton(HomeActivity.this);
                                        floatingActionButton.setLabelText("Pay Fees");
                                        floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                                        floatingActionButton.setImageResource(R.drawable.ic_pay_fees);
                                        floatingActionButton.setTag(R.id.floatingActionMenu, 5);
                                        menu.addMenuButton(floatingActionButton, 5);
                                        floatingActionButton.setOnClickListener(actionMenuClick);

                                        View gridItem = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                        ImageView imgIcon = gridItem.findViewById(R.id.imgIcon);
                                        TextView txtItemTitle = gridItem.findViewById(R.id.txtTitle);
                                        LinearLayout bottom_sheet_tile = gridItem.findViewById(R.id.bottom_sheet_tile);

                                        Glide.with(HomeActivity.this).load(R.drawable.ic_pay_fees).into(imgIcon);
                                        txtItemTitle.setText("Pay Fees");
                                        // The Pay Fees tile also carries the CONTACT_US text under
                                        // R.id.contacttext, or an empty string when it is absent,
                                        // for FeesHomeActivity. The floating Pay Fees button gets
                                        // no such tag, so from it getTag returns null and the
                                        // contact extra is null.
                                        if (response.body().features.get(0).CONTACT_US != null && response.body().features.get(0).CONTACT_US.length() > 0)
                                            bottom_sheet_tile.setTag(R.id.contacttext, response.body().features.get(0).CONTACT_US);
                                        else
                                            bottom_sheet_tile.setTag(R.id.contacttext, "");
                                        bottom_sheet_tile.setTag(R.id.floatingActionMenu, 5);
                                        bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                        gridLayout.addView(gridItem);
                                    }

                                    // Attendance uses tag 7; no entry here is given tag 6.
                                    if (response.body().features.get(0).ATTENDANCE.equalsIgnoreCase("Y")) {
                                        FloatingActionButton floatingActionButton = new FloatingActionButton(HomeActivity.this);
                                        floatingActionButton.setLabelText("Attendance");
                                        floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                                        floatingActionButton.setImageResource(R.drawable.ic_attendance);
                                        floatingActionButton.setTag(R.id.floatingActionMenu, 7);
                                        menu.addMenuButton(floatingActionButton, 7);
                                        floatingActionButton.setOnClickListener(actionMenuClick);

                                        View gridItem = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                        ImageView imgIcon = gridItem.findViewById(R.id.imgIcon);
                                        TextView txtItemTitle = gridItem.findViewById(R.id.txtTitle);
                                        LinearLayout bottom_sheet_tile = gridItem.findViewById(R.id.bottom_sheet_tile);

                                        Glide.with(HomeActivity.this).load(R.drawable.ic_attendance).into(imgIcon);
                                        txtItemTitle.setText("Attendance");
                                        bottom_sheet_tile.setTag(R.id.floatingActionMenu, 7);
                                        bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                        gridLayout.addView(gridItem);
                                    }

                                    if (response.body().features.get(0).LOGOUT.equalsIgnoreCase("Y")) {
                                        FloatingActionButton floatingActionButton = new FloatingActionButton(HomeActivity.this);
                                        floatingActionButton.setLabelText("Logout");
                                        floatingActionButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                                        floatingActionButton.setImageResource(R.mipmap.ic_logout);
                                        floatingActionButton.setTag(R.id.floatingActionMenu, 8);
                                        menu.addMenuButton(floatingActionButton, 8);
                                        floatingActionButton.setOnClickListener(actionMenuClick);
                                    }

                                    // The Website tile depends on the stored websiteURL, not on a
                                    // server flag, and appears only when that URL is non-empty.
                                    if (currentUserMaster.websiteURL != null && currentUserMaster.websiteURL.length() > 0) {
                                        View gridItem = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                        ImageView imgIcon = gridItem.findViewById(R.id.imgIcon);
                                        TextView txtItemTitle = gridItem.findViewById(R.id.txtTitle);
                                        LinearLayout bottom_sheet_tile = gridItem.findViewById(R.id.bottom_sheet_tile);

                                        Glide.with(HomeActivity.this).load(R.drawable.web).into(imgIcon);
                                        txtItemTitle.setText("Website");
                                        bottom_sheet_tile.setTag(R.id.floatingActionMenu, 9);
                                        bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                        gridLayout.addView(gridItem);
                                    }

                                    // Contact Us is a tile only. It appears whenever the server
                                    // sends non-empty contact text.
                                    if (response.body().features.get(0).CONTACT_US != null && response.body().features.get(0).CONTACT_US.length() > 0) {
                                        View gridItem = getLayoutInflater().inflate(R.layout.bottom_sheet_grid_item, null);
                                        ImageView imgIcon = gridItem.findViewById(R.id.imgIcon);
                                        TextView txtItemTitle = gridItem.findViewById(R.id.txtTitle);
                                        LinearLayout bottom_sheet_tile = gridItem.findViewById(R.id.bottom_sheet_tile);

                                        Glide.with(HomeActivity.this).load(R.drawable.ic_contact_us).into(imgIcon);
                                        txtItemTitle.setText("Contact Us");
                                        bottom_sheet_tile.setTag(R.id.contacttext, response.body().features.get(0).CONTACT_US);
                                        bottom_sheet_tile.setTag(R.id.floatingActionMenu, 10);
                                        bottom_sheet_tile.setOnClickListener(actionMenuClick);
                                        gridLayout.addView(gridItem);
                                    }

                                    // A new sheet is created per successful fetch and kept in the
                                    // dialog field, because actionMenuClick dismisses it before
                                    // routing.
                                    dialog = new BottomSheetDialog(HomeActivity.this);
                                    dialog.setContentView(view);
                                    dialog.show();
                                }
                            } else
                                MDToast.makeText(HomeActivity.this, response.body().ResponseMsg, Toast.LENGTH_SHORT, 2).show();
                        }
                    } else {
                        MDToast.makeText(HomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                // A network failure restores the header and shows the generic error toast. The
                // menu and the sheet are left as they were.
                @Override
                public void onFailure(Call<GetSchoolFeatureResponse> call, Throwable t) {
                    rlProgress.setVisibility(View.GONE);
                    imgChildImage.setVisibility(View.VISIBLE);
                    txtMoreAboutChild.setVisibility(View.VISIBLE);
                    MDToast.makeText(HomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Compares the installed version name with SERVER_APP_VERSION as decimals. Installed "2.5"
     * parses to 2.5, so a server value of 2.6 shows the dialog and 2.5 does not. Only the package
     * lookup error is caught here.
     */
    public void checkUpdate() {
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            double currentVersion = Double.valueOf(versionName);

            if (SERVER_APP_VERSION > currentVersion) {
                showUpdateDialog("We have resolved some important Issues. Please Update your App before using further");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an update prompt that cannot be cancelled by back or an outside touch; its only
     * button opens the store listing. On returning, onResume runs checkUpdate again, so the prompt
     * comes back while the installed version is still lower.
     */
    private void showUpdateDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Update Available!");
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                try {
                    // Tries the store app's market scheme first. ActivityNotFoundException means
                    // no app handles it, so the web listing is opened in its place.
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

    /**
     * Shows a message with a single OK button.
     */
    private void showAlertValidation(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setMessage(msg).setCancelable(true);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        // setCancelable(false) here overrides the builder's true, so only OK closes the dialog.
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Confirms logout of the selected child only. The confirmation deletes that child's data and
     * reloads the screen, or sends the user to login when no child is left.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setMessage("Are your sure you wish to Logout for " + currentUserMaster.studentName + " ?").setCancelable(true);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                DatabaseHandler handler = new DatabaseHandler(HomeActivity.this);
                try {
                    handler.openDataBase();
                    // currentUserMaster is the child on the selected page, so each logout removes
                    // exactly one stored child.
                    handler.deleteData(currentUserMaster);
                    Cursor cursor = handler.getUserMaster();
                    MDToast.makeText(HomeActivity.this, "Logged out successfully for " + currentUserMaster.studentName, Toast.LENGTH_SHORT, 1).show();
                    dialog.dismiss();

                    // With no rows left, the login flag is cleared and LoginActivity opens with
                    // firstTime "true". Otherwise this same intent is started again, so the new
                    // instance rebuilds the tabs from the remaining rows.
                    if (cursor == null || cursor.getCount() == 0) {
                        PrefUtils.setLogin(HomeActivity.this, false);
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class).putExtra("firstTime", "true"));
                        finish();
                    } else {
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    }
                    if (cursor != null)
                        cursor.close();
                } catch (Exception e) {
                    Log.e("#EXC in logout", e.toString());
                } finally {
                    // The handler is closed on every path, including after an exception; the
                    // cursor is closed only when it is non-null.
                    handler.close();
                }
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Replaces the static masterList with a fresh list built from every stored user row, in cursor
     * order, then continues to getLatestData. An empty table leaves the list empty.
     */
    private void fetchUserMaster() {
        try {
            Cursor cursor;
            // The list is replaced before reading, so a failure midway leaves a partial list.
            masterList = new ArrayList<UserMaster>();
            DatabaseHandler handler = new DatabaseHandler(this);
            handler.openDataBase();
            cursor = handler.getUserMaster();

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    UserMaster userMaster = new UserMaster();
                    // getColumnIndexOrThrow throws if a column is absent. The catch below then
                    // logs it and getLatestData is not reached.
                    userMaster.schoolName = cursor.getString(cursor.getColumnIndexOrThrow("schoolName"));
                    userMaster.schoolLogo = cursor.getString(cursor.getColumnIndexOrThrow("schoolLogo"));
                    userMaster.pId = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                    userMaster.admissionNo = cursor.getString(cursor.getColumnIndexOrThrow("admissionNo"));
                    userMaster.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parentName"));
                    userMaster.studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
                    userMaster.className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                    userMaster.divisionName = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                    userMaster.rollNo = cursor.getString(cursor.getColumnIndexOrThrow("rollNo"));
                    userMaster.UserID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
                    userMaster.Pass = cursor.getString(cursor.getColumnIndexOrThrow("Pass"));
                    userMaster.instDbValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                    userMaster.feesDbName = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));
                    userMaster.feesEntryType = cursor.getString(cursor.getColumnIndexOrThrow("feesEntryType"));
                    userMaster.admissionType = cursor.getString(cursor.getColumnIndexOrThrow("admissionType"));
                    userMaster.configProp = cursor.getString(cursor.getColumnIndexOrThrow("configProp"));
                    userMaster.localhostProp = cursor.getString(cursor.getColumnIndexOrThrow("localhostProp"));
                    userMaster.sectionName = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                    userMaster.ssoName = cursor.getString(cursor.getColumnIndexOrThrow("ssoName"));
                    userMaster.ssoPass = cursor.getString(cursor.getColumnIndexOrThrow("ssoPass"));
                    userMaster.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                    userMaster.profilePhoto = cursor.getString(cursor.getColumnIndexOrThrow("profilePhoto"));
                    userMaster.websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteURL"));
                    userMaster.isFeesTC = cursor.getString(cursor.getColumnIndexOrThrow("isFeesTC"));
                    masterList.add(userMaster);
                } while (cursor.moveToNext());
            }

            handler.close();
            // Called after the handler is closed, so the tab building that follows does not hold
            // this connection open.
            getLatestData();
        } catch (Exception e) {
            Log.e("#EXC 1", e.toString());
        }
    }

    /**
     * Rebuilds the pager from masterList, styles the tabs, selects the first child as current and
     * fills the header. It then attaches page listeners that keep the header and currentUserMaster
     * in step with the visible page.
     */
    private void showTabs() {
        mAdapter = new HomePageFragmentPageAdapter(getSupportFragmentManager(), getAllFragments());

        tabLayout.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.GONE);
        // Every call adds two more listeners to the same pager.
        viewPager.setAdapter(mAdapter);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.colorPrimaryDark));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        tabLayout.setSelectedTabIndicatorHeight(8);
        // Must run after setupWithViewPager, which creates the tabs that setupTabText replaces
        // with custom views.
        setupTabText();
        currentUserMaster = masterList.get(0);
        // Html.fromHtml renders any markup or entities in the stored name as plain text before the
        // prefix is added.
        txtMoreAboutChild.setText("MORE ABOUT " + Html.fromHtml(masterList.get(0).studentName));

        // Chooses the avatar. A stored photo loads with a gender-matched placeholder and error
        // image. With no photo, the gender image itself is shown. Only "Female" (any case) picks
        // the female image; any other or missing value gets the male image.
        if (masterList.get(0).profilePhoto != null && !masterList.get(0).profilePhoto.isEmpty()) {
            if (masterList.get(0).gender != null && !masterList.get(0).gender.isEmpty() && masterList.get(0).gender.equalsIgnoreCase("Female"))
                Glide.with(HomeActivity.this).load(masterList.get(0).profilePhoto).apply(RequestOptions.placeholderOf(R.drawable.female).error(R.drawable.female)).into(imgChildImage);
            else
                Glide.with(HomeActivity.this).load(masterList.get(0).profilePhoto).apply(RequestOptions.placeholderOf(R.drawable.male).error(R.drawable.male)).into(imgChildImage);
        } else {
            if (masterList.get(0).gender != null && !masterList.get(0).gender.isEmpty() && masterList.get(0).gender.equalsIgnoreCase("Female"))
                Glide.with(HomeActivity.this).load(R.drawable.female).into(imgChildImage);
            else
                Glide.with(HomeActivity.this).load(R.drawable.male).into(imgChildImage);
        }

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // onPageScrolled reports the leftmost visible page. While dragging from page 0 to 1, the
        // header keeps showing child 0 until page 1 takes the position. The school name and logo
        // are set only here, not in showTabs.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                txtMoreAboutChild.setText("MORE ABOUT " + Html.fromHtml(masterList.get(position).studentName));
                txtSchoolName.setText("" + Html.fromHtml(masterList.get(position).schoolName));
                Glide.with(HomeActivity.this).load(masterList.get(position).schoolLogo).into(imgSchoolLogo);

                if (masterList.get(position).profilePhoto != null && !masterList.get(position).profilePhoto.isEmpty()) {
                    if (masterList.get(position).gender != null && !masterList.get(position).gender.isEmpty() && masterList.get(position).gender.equalsIgnoreCase("Female"))
                        Glide.with(HomeActivity.this).load(masterList.get(position).profilePhoto).apply(RequestOptions.placeholderOf(R.drawable.female).error(R.drawable.female)).into(imgChildImage);
                    else
                        Glide.with(HomeActivity.this).load(masterList.get(position).profilePhoto).apply(RequestOptions.placeholderOf(R.drawable.male).error(R.drawable.male)).into(imgChildImage);
                } else {
                    if (masterList.get(position).gender != null && !masterList.get(position).gender.isEmpty() && masterList.get(position).gender.equalsIgnoreCase("Female"))
                        Glide.with(HomeActivity.this).load(R.drawable.female).into(imgChildImage);
                    else
                        Glide.with(HomeActivity.this).load(R.drawable.male).into(imgChildImage);
                }
            }

            // Only a settled selection changes currentUserMaster, which the menu, header refresh
            // and logout act on.
            @Override
            public void onPageSelected(int position) {
                currentUserMaster = masterList.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Gives each tab a custom view with a title and a new-item badge. The first three badges are
     * stored in the static fields used by getLatestData.
     */
    private void setupTabText() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(this)
                    .inflate(R.layout.tab_layout, tabLayout, false);
            TextView tabTitle = (TextView) relativeLayout.findViewById(R.id.tab_title);

            switch (i) {
                case 0:
                    txtNewTag1 = (TextView) relativeLayout.findViewById(R.id.isNew);
                    break;
                case 1:
                    txtNewTag2 = (TextView) relativeLayout.findViewById(R.id.isNew);
                    break;
                case 2:
                    txtNewTag3 = (TextView) relativeLayout.findViewById(R.id.isNew);
                    break;
            }

            tabTitle.setText(tab.getText());
            tab.setCustomView(relativeLayout);
            // Selecting each tab in turn leaves the last one selected. setCurrentItem(0) below
            // returns the pager to the first child.
            tab.select();
        }
        viewPager.setCurrentItem(0);
    }

    /**
     * Builds one fragment per stored child, each of its own class: size 1 gives [HomeFragment],
     * and 3 adds HomeFragmentTwo and HomeFragmentThree. Each gets studentId = pId and the
     * upper-cased name as title. Any other size returns an empty list.
     */
    private List<Fragment> getAllFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();

        if (masterList.size() == 1) {
            HomeFragment f1 = new HomeFragment();
            Bundle b = new Bundle();
            b.putString("studentId", masterList.get(0).pId);
            b.putString("title", masterList.get(0).studentName.toUpperCase());
            f1.setArguments(b);
            fList.add(f1);
        } else if (masterList.size() == 2) {
            HomeFragment f1 = new HomeFragment();
            Bundle b = new Bundle();
            b.putString("studentId", masterList.get(0).pId);
            b.putString("title", masterList.get(0).studentName.toUpperCase());
            f1.setArguments(b);
            fList.add(f1);

            HomeFragmentTwo f2 = new HomeFragmentTwo();
            Bundle b2 = new Bundle();
            b2.putString("studentId", masterList.get(1).pId);
            b2.putString("title", masterList.get(1).studentName.toUpperCase());
            f2.setArguments(b2);
            fList.add(f2);
        } else if (masterList.size() == 3) {
            HomeFragment f1 = new HomeFragment();
            Bundle b = new Bundle();
            b.putString("studentId", masterList.get(0).pId);
            b.putString("title", masterList.get(0).studentName.toUpperCase());
            f1.setArguments(b);
            fList.add(f1);

            HomeFragmentTwo f2 = new HomeFragmentTwo();
            Bundle b2 = new Bundle();
            b2.putString("studentId", masterList.get(1).pId);
            b2.putString("title", masterList.get(1).studentName.toUpperCase());
            f2.setArguments(b2);
            fList.add(f2);

            HomeFragmentThree f3 = new HomeFragmentThree();
            Bundle b3 = new Bundle();
            b3.putString("studentId", masterList.get(2).pId);
            b3.putString("title", masterList.get(2).studentName.toUpperCase());
            f3.setArguments(b3);
            fList.add(f3);
        }
        return fList;
    }

    /**
     * Shared click handler for floating buttons and bottom-sheet tiles. It closes the sheet, then
     * opens the screen for the entry's tag, passing details of the selected child.
     */
    private View.OnClickListener actionMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String contactText = "";
            dialog.dismiss();

            // The tag was stored as an Integer by autoboxing; the cast unboxes it. Tags with no
            // case, such as 6, do nothing after the sheet closes.
            switch ((int) v.getTag(R.id.floatingActionMenu)) {
                case 0:
                    if (masterList.size() < 3)
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class).putExtra("firstTime", "false"));
                    else
                        showAlertValidation("You cannot add more than 3 children. Delete any one child details to add the new child");
                    break;
                case 1:
                    startActivity(new Intent(HomeActivity.this, ProfileActivity.class).putExtra("pId", "" + currentUserMaster.pId));
                    break;
                case 2:
                    startActivity(new Intent(HomeActivity.this, EventActivity.class).putExtra("pId", "" + currentUserMaster.pId).putExtra("childName", "" + currentUserMaster.studentName).putExtra("instDbValue", "" + currentUserMaster.instDbValue));
                    break;
                case 3:
                    // Screens that need the whole child record get it as a Gson JSON string of
                    // currentUserMaster.
                    startActivity(new Intent(HomeActivity.this, ReportCardActivity.class).putExtra("childName", "" + currentUserMaster.studentName).putExtra("currentUserMaster", new Gson().toJson(currentUserMaster)));
                    break;
                case 4:
                    startActivity(new Intent(HomeActivity.this, TransportActivity.class).putExtra("admissionNo", "" + currentUserMaster.admissionNo));
                    break;
                case 5:
                    // From a tile this is the CONTACT_US text or an empty string. From the
                    // floating button it is null.
                    contactText = (String) v.getTag(R.id.contacttext);
                    startActivity(new Intent(HomeActivity.this, FeesHomeActivity.class).putExtra("currentUserMaster", new Gson().toJson(currentUserMaster)).putExtra("contact", contactText));
                    break;
                case 7:
                    startActivity(new Intent(HomeActivity.this, AttendanceActivity.class).putExtra("pId", "" + currentUserMaster.pId).putExtra("childName", "" + currentUserMaster.studentName).putExtra("instDbValue", "" + currentUserMaster.instDbValue));
                    break;
                case 8:
                    showAlert();
                    break;
                // The URL is checked again because the floating menu can be built without the
                // Website tile.
                case 9:
                    if (currentUserMaster.websiteURL != null && currentUserMaster.websiteURL.length() > 0)
                        startActivity(new Intent(HomeActivity.this, WebViewActivity.class).putExtra("url", currentUserMaster.websiteURL));
                    break;
                // The contact text comes from the tile's tag, set from the same feature response
                // that built it.
                case 10:
                    contactText = (String) v.getTag(R.id.contacttext);
                    startActivity(new Intent(HomeActivity.this, ContactUsActivity.class).putExtra("contact", contactText));
                    break;
            }
        }
    };

    /**
     * Saves one successful login payload off the main thread, then checks the reported app version
     * on the main thread.
     */
    public class ProcessLoginDATA extends AsyncTask<LoginResponse, Void, LoginResponse> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Writes in this order: the user record, then alerts, circulars, class work and moments.
         * The last-fetch date is stored only after every list is saved. An exception skips the
         * remaining saves and that date, is logged, and the handler is still closed.
         */
        @Override
        protected LoginResponse doInBackground(LoginResponse... params) {
            LoginResponse currentLoginResponse = params[0];
            DatabaseHandler handler = new DatabaseHandler(HomeActivity.this);

            try {
                handler.openDataBase();

                //Update userMaster
                handler.updateUserMaster(currentLoginResponse.pId, currentLoginResponse.admissionNo, currentLoginResponse.schoolName, currentLoginResponse.schoolLogo, currentLoginResponse.parentName, currentLoginResponse.studentName, currentLoginResponse.className, currentLoginResponse.divisionName, currentLoginResponse.rollNo, currentLoginResponse.instDbValue, currentLoginResponse.feesDbName, currentLoginResponse.feesEntryType, currentLoginResponse.configProp, currentLoginResponse.localhostProp, currentLoginResponse.admissionType, currentLoginResponse.sectionName, currentLoginResponse.ssoName, currentLoginResponse.ssoPass, currentLoginResponse.gender, currentLoginResponse.profilePhoto,currentLoginResponse.websiteURL);

                //Save alerts
                for (int i = 0; i < currentLoginResponse.ALERT.size(); i++) {
                    Alert alert = currentLoginResponse.ALERT.get(i);
                    List<Attachment> attachments = alert.attachments;
                    String attachmentData = "";
                    // Flattens attachments into one string: each adds "@" + type + "#" + name +
                    // "#" + location + "~" + size. For example, two give
                    // "@pdf#a.pdf#/x~10@jpg#b.jpg#/y~20" with count "2". No attachments gives ""
                    // and "0".
                    for (int j = 0; j < attachments.size(); j++) {
                        attachmentData += "@" + attachments.get(j).fileType + "#" + attachments.get(j).fileName + "#" + attachments.get(j).fileLocation + "~" + attachments.get(j).fileSize;
                    }

                    handler.saveAlert(currentLoginResponse.pId, currentLoginResponse.instDbValue, alert.alertTransId, alert.alertMessage, alert.sentDate, alert.sentBy, alert.alertTransId, attachments.size() + "", attachmentData);
                }

                // Circulars and class work use the same format but take the location from
                // filePath.
                for (int i = 0; i < currentLoginResponse.CIRCULAR.size(); i++) {
                    Circular circular = currentLoginResponse.CIRCULAR.get(i);
                    List<AttachmentOther> attachments = circular.attachments;
                    String attachmentData = "";
                    for (int j = 0; j < attachments.size(); j++)
                        attachmentData += "@" + attachments.get(j).fileType + "#" + attachments.get(j).fileName + "#" + attachments.get(j).filePath + "~" + attachments.get(j).fileSize;

                    handler.saveCircular(currentLoginResponse.pId, currentLoginResponse.instDbValue, circular.circularTransId, circular.subject, circular.description, circular.sentDate, circular.senderName, attachments.size() + "", attachmentData);
                }

                for (int i = 0; i < currentLoginResponse.CLASSWORK.size(); i++) {
                    ClassWork classWork = currentLoginResponse.CLASSWORK.get(i);
                    List<AttachmentOther> attachments = classWork.attachments;
                    String attachmentData = "";

                    for (int j = 0; j < attachments.size(); j++)
                        attachmentData += "@" + attachments.get(j).fileType + "#" + attachments.get(j).fileName + "#" + attachments.get(j).filePath + "~" + attachments.get(j).fileSize;
                    handler.saveClassWork(currentLoginResponse.pId, currentLoginResponse.instDbValue, classWork.classWorkTransId, classWork.classWorkType, classWork.classWorkDate, classWork.subject, classWork.description, classWork.sentDate, classWork.senderName, attachments.size() + "", attachmentData);
                }

                // Moment photos use the same format, with imageName and imageLoc as name and
                // location. Each moment also stores its own cover imageName and imageLoc.
                for (int i = 0; i < currentLoginResponse.MOMENTS.size(); i++) {
                    Moment moment = currentLoginResponse.MOMENTS.get(i);
                    List<Photos> photos = moment.photos;
                    String photosData = "";

                    for (int j = 0; j < photos.size(); j++)
                        photosData += "@" + photos.get(j).fileType + "#" + photos.get(j).imageName + "#" + photos.get(j).imageLoc + "~" + photos.get(j).fileSize;
                    handler.saveMoment(currentLoginResponse.pId, currentLoginResponse.instDbValue, moment.albumId, moment.albumTitle, moment.albumDesc, moment.imageName, moment.imageLoc, moment.sentDate, moment.sentBy, photos.size() + "", photosData);
                }
                // callLoginAPI sends this date on the next refresh.
                PrefUtils.setLastFetchDate(HomeActivity.this);
            } catch (Exception e) {
                Log.e("EXC", e.toString());
            } finally {
                handler.close();
            }
            return currentLoginResponse;
        }

        /**
         * Runs on the main thread. A missing or non-numeric playStoreAppVersion leaves
         * SERVER_APP_VERSION at its previous value. checkUpdate runs either way and shows nothing
         * while the value is 0.
         */
        @Override
        protected void onPostExecute(LoginResponse loginResponse) {
            super.onPostExecute(loginResponse);
            try {
                SERVER_APP_VERSION = Double.valueOf(loginResponse.playStoreAppVersion);
            } catch (Exception e) { }
            checkUpdate();
        }
    }
}
