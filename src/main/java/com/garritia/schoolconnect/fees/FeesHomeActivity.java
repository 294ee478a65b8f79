/*
 * Shows a student's fee balances for a chosen academic year and pays one fee group online through
 * the payment gateway SDK (PaytmPGService). Each onResume fetches the academic years, and picking
 * a year requests that year's fee details, which setupFeesDetails draws as one card per group with
 * a positive balance. A pay link runs a chain: intiateTranscation asks the server for a
 * transaction id, getEncryptionKey gets a checksum for the gateway order, onStartTransaction opens
 * the gateway, and completeTranscation sends the gateway's response back to the server before
 * opening receipts. The steps share fields (the last selected class, section, division and
 * admission type, the fee list, the initiate request and the transaction id), so a confirm only
 * makes sense after an initiate in the same activity instance. If the local user record has
 * isFeesTC equal to "false", a terms dialog is shown on open.
 */
package com.garritia.schoolconnect.fees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.ConfirmFeesTransactionMainRequest;
import com.garritia.schoolconnect.api.requestmodels.EncryptionKeyRequest;
import com.garritia.schoolconnect.api.requestmodels.FeesDetailsObjectRequest;
import com.garritia.schoolconnect.api.requestmodels.FeesTransactionObjectRequest;
import com.garritia.schoolconnect.api.requestmodels.GetAcademicYearRequest;
import com.garritia.schoolconnect.api.requestmodels.GetFeesDetailRequest;
import com.garritia.schoolconnect.api.requestmodels.GroupDetailObjectRequest;
import com.garritia.schoolconnect.api.requestmodels.IntitateFeesTransactionMainRequest;
import com.garritia.schoolconnect.api.requestmodels.PaytmBundleObject;
import com.garritia.schoolconnect.api.requestmodels.PaytmResponseObjectRequest;
import com.garritia.schoolconnect.api.responsepojos.CheckSum;
import com.garritia.schoolconnect.api.responsepojos.CommonResponse;
import com.garritia.schoolconnect.api.responsepojos.EncryptionResponse;
import com.garritia.schoolconnect.api.responsepojos.FeesDetailMainResponse;
import com.garritia.schoolconnect.api.responsepojos.FeesEnabledForClass;
import com.garritia.schoolconnect.api.responsepojos.FeesMainObject;
import com.garritia.schoolconnect.api.responsepojos.GetAcademicResponse;
import com.garritia.schoolconnect.api.responsepojos.InitiateTranscationMainResponse;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.AppConstants;
import com.garritia.schoolconnect.helper.DatabaseHandler;
import com.garritia.schoolconnect.helper.Functions;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeesHomeActivity extends BaseActivity {

    Toolbar toolbar;
    LayoutInflater mInflater;
    /**
     * Decoded in onCreate from the JSON extra "currentUserMaster"; its pId, feesDbName,
     * feesEntryType, configProp and localhostProp are copied into every server request, and it is
     * re-serialised under the same key when opening receipts.
     */
    UserMaster userMaster;
    Spinner spYear;
    LinearLayout liMain;
    ArrayAdapter<String> adapter;
    /**
     * Set from the first id in a 200 initiate response, sent with the confirm request, and reset
     * to an empty string only after the server confirms with code 200.
     */
    String pinnacleTransactionId = "";
    /**
     * CLASSNAME, ADMISSIONTYPE, SECTION and DIVISION hold the values from the last getFeesDetails
     * call, and intiateTranscation reads them; they are stored when the request is sent, so they
     * change even if that request then fails.
     */
    String CLASSNAME = "";
    String ADMISSIONTYPE = "";
    String SECTION = "";
    String DIVISION = "";
    /**
     * Replaced on each 200 fee-details response; the itemPos and heading_tag indexes stored on
     * card views point into this list, so it must be the same list the current cards were built
     * from.
     */
    ArrayList<FeesMainObject> feesMainObjects;
    TfTextView txtReceipts;
    TfTextView txtNoDataFound;
    /**
     * Built by intiateTranscation; completeTranscation reuses its feesOnlineTransactionDTO so the
     * confirm describes the same group and heads that were initiated.
     */
    IntitateFeesTransactionMainRequest intitateFeesTransactionMainRequest;
    /**
     * Taken from the fee-details response; payClick reads only its first entry to decide whether
     * payment is allowed.
     */
    ArrayList<FeesEnabledForClass> feesEnabledForClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees);

        // Must run before initToolbar, which reads studentName, and before fetchUserMaster, which
        // looks up the local record by pId.
        userMaster = new Gson().fromJson(getIntent().getStringExtra("currentUserMaster"), UserMaster.class);
        initToolbar();
        init();
        fetchUserMaster();
    }

    /**
     * Reads the local database row for the current pId into a new UserMaster, and uses only its
     * isFeesTC value to decide whether the terms dialog must be shown.
     */
    private void fetchUserMaster() {
        try {
            UserMaster userMatser = new UserMaster();
            DatabaseHandler db;
            db = new DatabaseHandler(this);
            db.openDataBase();
            Cursor cursor = db.getUserMasterSpecific(userMaster.pId);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Each row overwrites the same object, so if the cursor holds several rows the
                // last one decides isFeesTC.
                do {
                    userMatser.schoolName = cursor.getString(cursor.getColumnIndexOrThrow("schoolName"));
                    userMatser.schoolLogo = cursor.getString(cursor.getColumnIndexOrThrow("schoolLogo"));
                    userMatser.pId = cursor.getString(cursor.getColumnIndexOrThrow("pId"));
                    userMatser.parentName = cursor.getString(cursor.getColumnIndexOrThrow("parentName"));
                    userMatser.studentName = cursor.getString(cursor.getColumnIndexOrThrow("studentName"));
                    userMatser.className = cursor.getString(cursor.getColumnIndexOrThrow("className"));
                    userMatser.divisionName = cursor.getString(cursor.getColumnIndexOrThrow("divisionName"));
                    userMatser.rollNo = cursor.getString(cursor.getColumnIndexOrThrow("rollNo"));
                    userMatser.UserID = cursor.getString(cursor.getColumnIndexOrThrow("UserID"));
                    userMatser.Pass = cursor.getString(cursor.getColumnIndexOrThrow("Pass"));
                    userMatser.instDbValue = cursor.getString(cursor.getColumnIndexOrThrow("instDbValue"));
                    userMatser.feesDbName = cursor.getString(cursor.getColumnIndexOrThrow("feesDbName"));
                    userMatser.feesEntryType = cursor.getString(cursor.getColumnIndexOrThrow("feesEntryType"));
                    userMatser.admissionType = cursor.getString(cursor.getColumnIndexOrThrow("admissionType"));
                    userMatser.configProp = cursor.getString(cursor.getColumnIndexOrThrow("configProp"));
                    userMatser.localhostProp = cursor.getString(cursor.getColumnIndexOrThrow("localhostProp"));
                    userMatser.sectionName = cursor.getString(cursor.getColumnIndexOrThrow("sectionName"));
                    userMatser.ssoName = cursor.getString(cursor.getColumnIndexOrThrow("ssoName"));
                    userMatser.ssoPass = cursor.getString(cursor.getColumnIndexOrThrow("ssoPass"));
                    userMatser.gender = cursor.getString(cursor.getColumnIndexOrThrow("gender"));
                    userMatser.profilePhoto = cursor.getString(cursor.getColumnIndexOrThrow("profilePhoto"));
                    userMatser.websiteURL = cursor.getString(cursor.getColumnIndexOrThrow("websiteURL"));
                    userMatser.isFeesTC = cursor.getString(cursor.getColumnIndexOrThrow("isFeesTC"));

                }
                while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed before any dialog appears; the accept handler in showTCDialog
            // opens its own DatabaseHandler.
            db.close();
            // Only the exact text "false", in any case, shows the dialog; any exception from the
            // database work or this check is swallowed by the empty catch, and then no dialog is
            // shown.
            if (userMatser.isFeesTC.equalsIgnoreCase("false")) {
                showTCDialog(userMatser);
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from receipts or from the gateway screen, so
        // the year list, spinner adapter and selection listener are rebuilt each time and the
        // current year's fees reload.
        if (Functions.isConnected(FeesHomeActivity.this)) {
            getAcademicYear();
        } else {
            Functions.NoInternetToast(FeesHomeActivity.this);
        }
    }

    private void init() {
        mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        liMain = (LinearLayout) findViewById(R.id.liMain);
        spYear = (Spinner) findViewById(R.id.spYear);
        txtReceipts = (TfTextView) findViewById(R.id.txtReceipts);
        txtNoDataFound = (TfTextView) findViewById(R.id.txtNoDataFound);
        txtReceipts.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentUser = new Gson().toJson(userMaster);
                // Passes the user on under the same extra key this activity reads in onCreate, as
                // JSON.
                startActivity(new Intent(FeesHomeActivity.this, ReceiptsActivity.class).putExtra("currentUserMaster", currentUser));
            }
        });

    }

    /**
     * Turns the server's checksum response into the order parameter map the gateway SDK reads,
     * picks the staging or production gateway, and starts the payment screen; the callbacks below
     * are the only way the result comes back.
     */
    public void onStartTransaction(CheckSum checksum) {
        PaytmPGService Service;
        Map<String, String> paramMap = new HashMap();
        paramMap.put("CALLBACK_URL", checksum.CALLBACK_URL);
        paramMap.put("CHANNEL_ID", checksum.CHANNEL_ID);
        paramMap.put("CHECKSUMHASH", checksum.CHECKSUMHASH);
        paramMap.put("CUST_ID", checksum.CUST_ID);
        paramMap.put("INDUSTRY_TYPE_ID", checksum.INDUSTRY_TYPE_ID);
        paramMap.put("MID", checksum.MID);
        paramMap.put("ORDER_ID", checksum.ORDER_ID);
        paramMap.put("TXN_AMOUNT", checksum.TXN_AMOUNT);
        paramMap.put("WEBSITE", checksum.WEBSITE);
        paramMap.put("EMAIL", checksum.EMAIL);
        paramMap.put("MOBILE_NO", checksum.MOBILE_NO);

        Log.e("tester CALLBACK_URL", "" + checksum.CALLBACK_URL);
        // Staging gateway when either the callback URL or the website marks a staging setup
        if (checksum.CALLBACK_URL.contains("stage") || checksum.WEBSITE.contains("STAG")) {
            Log.e("tester ", "getStagingService");
            // The checks are case-sensitive substring matches: a CALLBACK_URL containing "stage"
            // or a WEBSITE containing "STAG" picks staging, while a URL containing only "Stage"
            // with a website lacking "STAG" picks production.
            Service = PaytmPGService.getStagingService();
        } else {
            Log.e("tester ", "getProductionService");
            Service = PaytmPGService.getProductionService();
        }

        Service.enableLog(FeesHomeActivity.this);
        // The order is built from the same map just logged, so each checksum field must be set in
        // the server response; a missing one goes in as a null value.
        PaytmOrder Order = new com.paytm.pgsdk.PaytmOrder(paramMap);
        Service.initialize(Order, null);
        Log.e("PGSDK Request Param", "" + paramMap.toString());

        Service.startPaymentTransaction(FeesHomeActivity.this, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                Log.d("PGSDK someUIErrorOccurred", inErrorMessage);
            }

            @Override
            public void onTransactionResponse(Bundle inResponse) {
                Log.d("PGSDK onTransactionResponse", "Payment Transaction is successful " + inResponse);

                PaytmBundleObject bundleObject = new PaytmBundleObject();
                // Bundle.getString returns null for an absent key; completeTranscation later
                // prefixes each value with "", so an absent key reaches the server as the text
                // "null".
                bundleObject.STATUS = inResponse.getString("STATUS");
                bundleObject.CHECKSUMHASH = inResponse.getString("CHECKSUMHASH");
                bundleObject.BANKNAME = inResponse.getString("BANKNAME");
                bundleObject.ORDERID = inResponse.getString("ORDERID");
                bundleObject.TXNAMOUNT = inResponse.getString("TXNAMOUNT");
                bundleObject.TXNDATE = inResponse.getString("TXNDATE");
                bundleObject.MID = inResponse.getString("MID");
                bundleObject.TXNID = inResponse.getString("TXNID");
                bundleObject.RESPCODE = inResponse.getString("RESPCODE");
                bundleObject.BANKTXNID = inResponse.getString("BANKTXNID");
                bundleObject.PAYMENTMODE = inResponse.getString("PAYMENTMODE");
                bundleObject.BANKTXNID = inResponse.getString("BANKTXNID");
                bundleObject.GATEWAYNAME = inResponse.getString("GATEWAYNAME");
                bundleObject.RESPMSG = inResponse.getString("RESPMSG");
                bundleObject.CURRENCY = inResponse.getString("CURRENCY");

                completeTranscation(bundleObject);
            }

            @Override
            public void networkNotAvailable() {
                Functions.NoInternetToast(FeesHomeActivity.this);
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                Log.d("PGSDK clientAuthenticationFailed", inErrorMessage);
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                Log.d("PGSDK onErrorLoadingWebPage", iniErrorCode + "," + inErrorMessage + "," + inFailingUrl);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                Toast.makeText(FeesHomeActivity.this, "Back pressed. Transaction cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                Log.d("PGSDK", "Payment Transaction Failed " + inErrorMessage + inResponse.toString());
                Toast.makeText(getBaseContext(), "Payment Transaction Failed ", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Loads the academic years for the user and wires the year spinner; the progress dialog shown
     * here is hidden in both the response and the failure callback.
     */
    private void getAcademicYear() {
        try {
            showProgressDialog(false);
            GetAcademicYearRequest getAcademicYearRequest = new GetAcademicYearRequest();
            getAcademicYearRequest.feesDbName = "" + userMaster.feesDbName;
            getAcademicYearRequest.pId = Functions.getPID("" + userMaster.pId);
            Call<GetAcademicResponse> call = RestClient.get().getAcademicYear(getAcademicYearRequest);
            call.enqueue(new Callback<GetAcademicResponse>() {
                @Override
                public void onResponse(final Call<GetAcademicResponse> call, final Response<GetAcademicResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        // A non-null body with a code other than "200" falls through with no
                        // message, and the spinner keeps whatever adapter it had before.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            // Both lists are needed because they are read in parallel: the label
                            // at spinner position pos comes from acedemicYearList, and the data
                            // for the request comes from AcedemicDataList at the same pos.
                            if (response.body().acedemicYearList != null && response.body().AcedemicDataList != null) {
                                // Setting a new adapter normally makes the spinner report its
                                // first item as selected, which loads the first year's fees
                                // without any tap.
                                adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, response.body().acedemicYearList);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spYear.setAdapter(adapter);
                                spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                                        // Sends the session value, not the displayed label, as the
                                        // year; for example, selecting position 1 sends
                                        // AcedemicDataList.get(1).session together with that
                                        // entry's class, section, division and admission type.
                                        getFeesDetails(response.body().AcedemicDataList.get(pos).session, response.body().AcedemicDataList.get(pos).className, response.body().AcedemicDataList.get(pos).section, response.body().AcedemicDataList.get(pos).divisionId, response.body().AcedemicDataList.get(pos).admissionType);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }
                        }
                    } else {
                        MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<GetAcademicResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Requests fee details for one year and class, remembers the class, section, division and
     * admission type for the payment request, and draws the result through setupFeesDetails.
     */
    private void getFeesDetails(String year, String className, String section, String divisionId, String admissionType) {
        try {
            showProgressDialog(false);
            GetFeesDetailRequest getFeesDetailRequest = new GetFeesDetailRequest();
            getFeesDetailRequest.feesDbName = "" + userMaster.feesDbName;
            // Prefixing with "" turns a null argument into the text "null" rather than sending no
            // value.
            getFeesDetailRequest.className = "" + className;
            getFeesDetailRequest.admissionType = "" + admissionType;
            getFeesDetailRequest.feesEntryType = "" + userMaster.feesEntryType;
            getFeesDetailRequest.pId = Functions.getPID("" + userMaster.pId);
            getFeesDetailRequest.academicYear = "" + year;
            getFeesDetailRequest.configProp = "" + userMaster.configProp;
            getFeesDetailRequest.localhostProp = "" + userMaster.localhostProp;
            getFeesDetailRequest.section = "" + section;
            CLASSNAME = className;
            SECTION = section;
            DIVISION = divisionId;
            ADMISSIONTYPE = admissionType;
            Call<FeesDetailMainResponse> call = RestClient.get().getFeesDetails(getFeesDetailRequest);
            call.enqueue(new Callback<FeesDetailMainResponse>() {
                @Override
                public void onResponse(final Call<FeesDetailMainResponse> call, final Response<FeesDetailMainResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            feesMainObjects = new ArrayList<>();
                            // The empty list created just before is replaced at once, so
                            // feesMainObjects is the same list passed to setupFeesDetails below,
                            // which keeps card indexes and list indexes aligned.
                            feesMainObjects = response.body().feesDetails;
                            feesEnabledForClass = response.body().feesEnabledForClass;
                            setupFeesDetails(response.body().feesDetails, year);
                        }
                    } else {
                        MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<FeesDetailMainResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * First sums every group's current and total balance to decide between the balance cards and
     * the no-data label, then adds one card per group whose own balances are not both zero or
     * negative.
     */
    private void setupFeesDetails(ArrayList<FeesMainObject> body, String year) {

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(8, 8, 8, 8);

        int color = Color.parseColor("#2F5687");

        // Clears old cards so choosing another year replaces the screen instead of appending to
        // it.
        liMain.removeAllViews();
        BigDecimal currentDueTotal = BigDecimal.ZERO;
        BigDecimal totalDueTotal = BigDecimal.ZERO;
        for (int i = 0; i < body.size(); i++) {
            // BigDecimal keeps the sums exact; trim removes spaces, and a non-numeric or empty
            // balance string makes the constructor throw NumberFormatException. For example,
            // "1500.50" and " 250 " add up to 1750.50.
            currentDueTotal = currentDueTotal.add(new BigDecimal(body.get(i).currDueBal.trim()));
            totalDueTotal = totalDueTotal.add(new BigDecimal(body.get(i).totalBalaceAmount.trim()));
        }
        // Negative or zero totals alone show the no-data label; one positive current or total sum
        // is enough to show the cards.
        if (currentDueTotal.signum() > 0 || totalDueTotal.signum() > 0) {
            txtNoDataFound.setVisibility(View.GONE);
            View balanceView = mInflater.inflate(R.layout.cell_balance_heading, null);
            TfTextView txtCurrDue = (TfTextView) balanceView.findViewById(R.id.txtCurrentDue);
            TfTextView txtTotalDue = (TfTextView) balanceView.findViewById(R.id.txtTotalDue);
            TfTextView txtYear = (TfTextView) balanceView.findViewById(R.id.txtFeesYear);
            txtYear.setText("Fees Details for " + year);
            // stripTrailingZeros with toPlainString prints 1750.50 as "1750.5" and 2000.00 as
            // "2000"; toPlainString avoids the "2E+3" that toString would print after stripping.
            txtCurrDue.setText("" + getResources().getString(R.string.rupees) + " " + currentDueTotal.stripTrailingZeros().toPlainString());
            txtTotalDue.setText("" + getResources().getString(R.string.rupees) + " " + totalDueTotal.stripTrailingZeros().toPlainString());
            liMain.addView(balanceView);

            for (int i = 0; i < body.size(); i++) {
                BigDecimal tempCurr = new BigDecimal(body.get(i).currDueBal.trim());
                BigDecimal tempTotal = new BigDecimal(body.get(i).totalBalaceAmount.trim());

                // Groups whose current and total balances are both zero or negative get no card,
                // while their indexes still count, so i stays the index into body and
                // feesMainObjects.
                if (tempCurr.signum() > 0 || tempTotal.signum() > 0) {
                    View blankView = mInflater.inflate(R.layout.cell_blank, null);
                    liMain.addView(blankView);
                    View headerView = mInflater.inflate(R.layout.cell_heading3, null);
                    TfTextView txtHeading = (TfTextView) headerView.findViewById(R.id.txtHeading);
                    TfTextView txtViewMore = (TfTextView) headerView.findViewById(R.id.txtViewMore);
                    TfTextView txtCurrentDueValue = (TfTextView) headerView.findViewById(R.id.txtCurrentDueValue);
                    TfTextView txtCurrentDuePayNow = (TfTextView) headerView.findViewById(R.id.txtCurrentDuePayNow);
                    TfTextView txtTotalDueValue = (TfTextView) headerView.findViewById(R.id.txtTotalDueValue);
                    TfTextView txtTotalDuePayNow = (TfTextView) headerView.findViewById(R.id.txtTotalDuePayNow);

                    LinearLayout li_curr = (LinearLayout) headerView.findViewById(R.id.liCurr);

                    txtHeading.setText("" + body.get(i).groupName.toUpperCase());
                    // headingClick reads this index back to look up the group in feesMainObjects.
                    txtViewMore.setTag(R.id.heading_tag, i);
                    txtViewMore.setOnClickListener(headingClick);
                    // Shows the balance string as received, not the normalised BigDecimal form
                    // used for the totals and the pay amount.
                    txtCurrentDueValue.setText("" + getResources().getString(R.string.rupees) + " " + body.get(i).currDueBal);

                    txtCurrentDuePayNow.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    // Type 1 means pay the current due and type 2 the total balance;
                    // intiateTranscation uses this type to choose which heads to send. The amount
                    // tag is the normalised plain string, so "1200.00" is sent as "1200".
                    txtCurrentDuePayNow.setTag(R.id.type, 1);
                    txtCurrentDuePayNow.setTag(R.id.itemPos, i);
                    txtCurrentDuePayNow.setTag(R.id.amount, tempCurr.stripTrailingZeros().toPlainString());
                    txtCurrentDuePayNow.setOnClickListener(payClick);
                    txtCurrentDueValue.setTextColor(Color.RED);

                    // The pay link for the total balance appears only when the total parses to a
                    // value above zero.
                    if (Float.valueOf(body.get(i).totalBalaceAmount) > 0) {
                        txtTotalDuePayNow.setVisibility(View.VISIBLE);
                    } else {
                        txtTotalDuePayNow.setVisibility(View.GONE);
                    }
                    txtTotalDueValue.setText("" + getResources().getString(R.string.rupees) + " " + body.get(i).totalBalaceAmount);
                    txtTotalDuePayNow.setTag(R.id.type, 2);
                    txtTotalDuePayNow.setTag(R.id.itemPos, i);
                    txtTotalDuePayNow.setTag(R.id.amount, tempTotal.stripTrailingZeros().toPlainString());
                    txtTotalDuePayNow.setOnClickListener(payClick);
                    txtTotalDuePayNow.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                    // The current-due row is hidden when it is zero or when its text equals the
                    // total's text; the comparison is on strings, so "500" and "500.00" count as
                    // different and both rows stay visible.
                    if (Float.valueOf(body.get(i).currDueBal) == 0 || body.get(i).currDueBal.equalsIgnoreCase(body.get(i).totalBalaceAmount)) {
                        li_curr.setVisibility(View.GONE);
                        txtTotalDueValue.setTextColor(Color.RED);
                    } else {
                        li_curr.setVisibility(View.VISIBLE);
                        txtTotalDueValue.setTextColor(Color.BLACK);
                    }
                    liMain.addView(headerView);
                }
            }
        } else {
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts a payment from a card's pay link, unless the first feesEnabledForClass entry has
     * enabled equal to "N" in any case, in which case that entry's message is shown instead.
     */
    OnClickListener payClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            boolean valid = true;
            if (feesEnabledForClass.size() != 0 && feesEnabledForClass.size() > 0) {
                if (feesEnabledForClass.get(0).enabled.equalsIgnoreCase("N")) {
                    valid = false;
                }
            }
            if (valid) {
                // These three tags are the ones setupFeesDetails stores on both pay links of a
                // card.
                String amount = (String) v.getTag(R.id.amount);
                int type = (int) v.getTag(R.id.type);
                int itemPost = (int) v.getTag(R.id.itemPos);
                if (Functions.isConnected(FeesHomeActivity.this)) {
                    intiateTranscation(amount, type, itemPost);
                } else {
                    Functions.NoInternetToast(FeesHomeActivity.this);
                }
            } else {
                if(feesEnabledForClass.size()>0){
                    showDialog(feesEnabledForClass.get(0).message);
                }
            }
        }
    };
    /**
     * Opens a dialog listing each head of the tapped group with its balance and installment; heads
     * marked as due are drawn in red.
     */
    OnClickListener headingClick = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            int pos = (int) v.getTag(R.id.heading_tag);
            FeesMainObject body = feesMainObjects.get(pos);
            final Dialog dialog = new Dialog(FeesHomeActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so only the OK button below can close it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.custom_dialog);
            TfTextView txtHeading = dialog.findViewById(R.id.txtHeading);
            txtHeading.setText("" + body.groupName);
            // This local liMain shadows the field and refers to the dialog's own container, so the
            // rows are added to the dialog and not to the activity's card list.
            LinearLayout liMain = dialog.findViewById(R.id.liMain);
            View headerView = mInflater.inflate(R.layout.cell_heading4, null);
            TfTextView txtHead = (TfTextView) headerView.findViewById(R.id.txtTitle);
            TfTextView txtAmount = (TfTextView) headerView.findViewById(R.id.txtValue);
            TfTextView txtTerms = (TfTextView) headerView.findViewById(R.id.txtPayNow);
            txtHead.setText("Head");
            txtHead.setTypeface(txtHead.getTypeface(), Typeface.BOLD);
            txtAmount.setText("Amount");
            txtAmount.setTypeface(txtAmount.getTypeface(), Typeface.BOLD);
            txtTerms.setText("Terms");
            txtTerms.setTypeface(txtTerms.getTypeface(), Typeface.BOLD);
            liMain.addView(headerView);
            // Row j mirrors groupDetails entry j, after the bold header row added above.
            for (int j = 0; j < body.groupDetails.size(); j++) {
                View itemView = mInflater.inflate(R.layout.cell_heading4, null);
                TfTextView txtRowHead = (TfTextView) itemView.findViewById(R.id.txtTitle);
                TfTextView txtRowAmount = (TfTextView) itemView.findViewById(R.id.txtValue);
                TfTextView txtRowTerms = (TfTextView) itemView.findViewById(R.id.txtPayNow);
                txtRowHead.setText("" + body.groupDetails.get(j).headName);
                txtRowAmount.setText("" + getResources().getString(R.string.rupees) + " " + body.groupDetails.get(j).balFeesAmout);
                txtRowTerms.setText("" + body.groupDetails.get(j).installmentName);
                if (body.groupDetails.get(j).dueHead.equalsIgnoreCase("Y")) {
                    txtRowHead.setTextColor(Color.RED);
                    txtRowAmount.setTextColor(Color.RED);
                    txtRowTerms.setTextColor(Color.RED);
                } else {
                    txtRowHead.setTextColor(Color.BLACK);
                    txtRowAmount.setTextColor(Color.BLACK);
                    txtRowTerms.setTextColor(Color.BLACK);
                }
                liMain.addView(itemView);
            }
            TfTextView txtOk = dialog.findViewById(R.id.txtOK);
            txtOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    /**
     * Builds the initiate request for one group at itemPos and one pay type, sends it, and on
     * success moves on to getEncryptionKey with the returned transaction id, the same amount and
     * the same group index.
     */
    private void intiateTranscation(String amount, long type, int itemPos) {
        try {
            showProgressDialog(false);
            // Today's date in the device's default time zone, formatted as day-month-year such as
            // "05-03-2024".
            String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
            intitateFeesTransactionMainRequest = new IntitateFeesTransactionMainRequest();
            ArrayList<FeesTransactionObjectRequest> feesOnlineTransactionDTO = new ArrayList<FeesTransactionObjectRequest>();
            FeesTransactionObjectRequest request = new FeesTransactionObjectRequest();
            request.feesDbName = userMaster.feesDbName;
            // Sends the spinner's displayed label as the academic year, while getFeesDetails sent
            // the session value of the same entry.
            request.academicYear = spYear.getSelectedItem().toString();
            request.pId = Functions.getPID(userMaster.pId);
            request.feesDate = today;
            request.className = CLASSNAME;
            request.divisionName = DIVISION;
            request.admissionType = ADMISSIONTYPE;
            request.configProp = userMaster.configProp;
            request.localhostProp = userMaster.localhostProp;
            ArrayList<FeesDetailsObjectRequest> feesDetailsObjectRequests = new ArrayList<>();
            FeesDetailsObjectRequest feesDetailsObjectRequest = new FeesDetailsObjectRequest();
            feesDetailsObjectRequest.groupName = feesMainObjects.get(itemPos).groupName;
            feesDetailsObjectRequest.groupConfigId = feesMainObjects.get(itemPos).groupConfigId;
            feesDetailsObjectRequest.amountPaid = amount;
            // Current due balance and fine are always sent as "0" for online payments made from
            // this screen.
            feesDetailsObjectRequest.currDueBal = "0";
            feesDetailsObjectRequest.fineAmount = "0";
            // Float arithmetic on the two strings: a total of "5000" and an amount of "1200" give
            // 3800.0, which is sent as "3800.0"; a non-numeric string throws and ends in the catch
            // below.
            float bal = Float.valueOf(feesMainObjects.get(itemPos).totalBalaceAmount) - Float.valueOf(amount);
            feesDetailsObjectRequest.totalBal = bal + "";
            feesDetailsObjectRequest.totalDiscount = feesMainObjects.get(itemPos).totalDiscount + "";
            feesDetailsObjectRequest.transPresent = "N";
            feesDetailsObjectRequest.bankId = feesMainObjects.get(itemPos).bankId;
            feesDetailsObjectRequest.getway = feesMainObjects.get(itemPos).getway;
            feesDetailsObjectRequest.bankName = feesMainObjects.get(itemPos).bankName;
            feesDetailsObjectRequest.bankAccNo = feesMainObjects.get(itemPos).bankAccNo;
            feesDetailsObjectRequest.bankAccName = feesMainObjects.get(itemPos).bankAccName;
            ArrayList<GroupDetailObjectRequest> groupDetails = new ArrayList<>();
            // type 1 pays only the heads currently due, type 2 pays every head of the group
            for (int i = 0; i < feesMainObjects.get(itemPos).groupDetails.size(); i++) {
                GroupDetailObjectRequest grp = new GroupDetailObjectRequest();
                // Type 1 copies only heads whose dueHead is "Y", type 2 copies every head, and any
                // other type sends the group with no heads.
                if (type == 1) {
                    if (feesMainObjects.get(itemPos).groupDetails.get(i).dueHead.equalsIgnoreCase("Y")) {
                        grp.headName = feesMainObjects.get(itemPos).groupDetails.get(i).headName;
                        grp.installmentName = feesMainObjects.get(itemPos).groupDetails.get(i).installmentName;
                        grp.refundFlag = feesMainObjects.get(itemPos).groupDetails.get(i).refundFlag;
                        grp.feesMinusDeductionAmount = feesMainObjects.get(itemPos).groupDetails.get(i).feesMinusDeductionAmount;
                        grp.dueDate = feesMainObjects.get(itemPos).groupDetails.get(i).dueDate;
                        grp.paidAmount = feesMainObjects.get(itemPos).groupDetails.get(i).paidAmount;
                        grp.balFeesAmout = feesMainObjects.get(itemPos).groupDetails.get(i).balFeesAmout;
                        grp.feesHeadValueId = feesMainObjects.get(itemPos).groupDetails.get(i).feesHeadValueId;
                        grp.ctr = feesMainObjects.get(itemPos).groupDetails.get(i).ctr;
                        grp.dueHead = feesMainObjects.get(itemPos).groupDetails.get(i).dueHead;
                        grp.feesAmount = feesMainObjects.get(itemPos).groupDetails.get(i).feesAmount;
                        groupDetails.add(grp);
                    }
                } else if (type == 2) {
                    grp.headName = feesMainObjects.get(itemPos).groupDetails.get(i).headName;
                    grp.installmentName = feesMainObjects.get(itemPos).groupDetails.get(i).installmentName;
                    grp.refundFlag = feesMainObjects.get(itemPos).groupDetails.get(i).refundFlag;
                    grp.feesMinusDeductionAmount = feesMainObjects.get(itemPos).groupDetails.get(i).feesMinusDeductionAmount;
                    grp.dueDate = feesMainObjects.get(itemPos).groupDetails.get(i).dueDate;
                    grp.paidAmount = feesMainObjects.get(itemPos).groupDetails.get(i).paidAmount;
                    grp.balFeesAmout = feesMainObjects.get(itemPos).groupDetails.get(i).balFeesAmout;
                    grp.feesHeadValueId = feesMainObjects.get(itemPos).groupDetails.get(i).feesHeadValueId;
                    grp.ctr = feesMainObjects.get(itemPos).groupDetails.get(i).ctr;
                    grp.dueHead = feesMainObjects.get(itemPos).groupDetails.get(i).dueHead;
                    grp.feesAmount = feesMainObjects.get(itemPos).groupDetails.get(i).feesAmount;
                    groupDetails.add(grp);
                }
            }
            feesDetailsObjectRequest.groupDetails = groupDetails;
            feesDetailsObjectRequests.add(feesDetailsObjectRequest);
            request.feesDetails = feesDetailsObjectRequests;
            feesOnlineTransactionDTO.add(request);
            intitateFeesTransactionMainRequest.feesOnlineTransactionDTO = feesOnlineTransactionDTO;
            Call<InitiateTranscationMainResponse> call = RestClient.get().initiateFeesTransaction(intitateFeesTransactionMainRequest);
            call.enqueue(new Callback<InitiateTranscationMainResponse>() {
                @Override
                public void onResponse(final Call<InitiateTranscationMainResponse> call, final Response<InitiateTranscationMainResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            // A frozen transaction stops the chain here and only shows the
                            // server's message.
                            if (response.body().freezeTransaction.equalsIgnoreCase("true")) {
                                showDialog(response.body().freezeTransactionMessage);
                            } else {
                                // Only the first id is used, both stored for the confirm step and
                                // passed on as the order code.
                                if (response.body().pinnacleTransactionId.size() != 0) {
                                    pinnacleTransactionId = response.body().pinnacleTransactionId.get(0);
                                    getEncryptionKey(response.body().pinnacleTransactionId.get(0), amount, itemPos);
                                } else {
                                    MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                                }
                            }
                        } else {
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, Toast.LENGTH_LONG, 3).show();
                        }
                    } else {
                        MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<InitiateTranscationMainResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Shows a message with a single OK button; it cannot be cancelled or dismissed by touching
     * outside, so the user has to acknowledge it.
     */
    private void showDialog(String freezeTransactionMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(freezeTransactionMessage);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Asks the server for a gateway checksum for this order, using the gateway settings from the
     * first paytmChecksum entry of the group at listPos, and passes the returned checksum to
     * onStartTransaction.
     */
    private void getEncryptionKey(String orderCode, String txn_amount, int listPos) {
        try {
            showProgressDialog(false);
            EncryptionKeyRequest encryptionKeyRequest = new EncryptionKeyRequest();
            encryptionKeyRequest.mid = feesMainObjects.get(listPos).paytmChecksum.get(0).mid;
            encryptionKeyRequest.industry_type_id = feesMainObjects.get(listPos).paytmChecksum.get(0).industry_type_id;
            encryptionKeyRequest.channel_id = feesMainObjects.get(listPos).paytmChecksum.get(0).channel_id;
            encryptionKeyRequest.website = feesMainObjects.get(listPos).paytmChecksum.get(0).website;
            // A website containing "STAG" uses the callback base from AppConstants instead of the
            // group's own callback_url; in both cases the order code is appended directly, with no
            // separator added here.
            if (feesMainObjects.get(listPos).paytmChecksum.get(0).website.contains("STAG")) {
                encryptionKeyRequest.callback_url = AppConstants.CALL_BACK_URL + orderCode;
            } else {
                encryptionKeyRequest.callback_url = feesMainObjects.get(listPos).paytmChecksum.get(0).callback_url + orderCode;
            }
            encryptionKeyRequest.merchantKey = feesMainObjects.get(listPos).paytmChecksum.get(0).merchantKey;
            encryptionKeyRequest.txn_amount = txn_amount;
            encryptionKeyRequest.order_id = orderCode;
            // The customer id is the same processed pId used in the other requests, so the gateway
            // order is tied to this student.
            encryptionKeyRequest.cust_id = Functions.getPID("" + userMaster.pId);
            // Email and mobile are sent as empty strings and come back in the checksum, which
            // onStartTransaction places in the order map.
            encryptionKeyRequest.email = "";
            encryptionKeyRequest.mobile_no = "";
            Call<EncryptionResponse> call = RestClient.get().getEncryptionKey(encryptionKeyRequest);
            call.enqueue(new Callback<EncryptionResponse>() {
                @Override
                public void onResponse(final Call<EncryptionResponse> call, final Response<EncryptionResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            // The staging or production choice is made again in onStartTransaction
                            // from this checksum's CALLBACK_URL and WEBSITE.
                            onStartTransaction(response.body().checksum);
                        } else {
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, Toast.LENGTH_LONG, 3).show();
                        }
                    } else {
                        MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<EncryptionResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Sends the gateway response together with the stored initiate data and transaction id to the
     * server, and on code 200 clears that state and opens receipts.
     */
    private void completeTranscation(PaytmBundleObject bundleObject) {
        try {
            showProgressDialog(false);
            ConfirmFeesTransactionMainRequest confirmFeesTransactionMainRequest = new ConfirmFeesTransactionMainRequest();
            // Depends on intiateTranscation having set this field earlier in this activity
            // instance; the DTO is reused as built, so it reflects the amount and heads the user
            // chose.
            confirmFeesTransactionMainRequest.feesOnlineTransactionDTO = intitateFeesTransactionMainRequest.feesOnlineTransactionDTO;
            confirmFeesTransactionMainRequest.pinnacleTransactionId = pinnacleTransactionId;
            ArrayList<PaytmResponseObjectRequest> paytmResponse = new ArrayList<>();
            PaytmResponseObjectRequest request = new PaytmResponseObjectRequest();
            // Each value is prefixed with "", so a null from the gateway bundle is sent as the
            // text "null".
            request.orderid = "" + bundleObject.ORDERID;
            request.mid = "" + bundleObject.MID;
            request.txnid = "" + bundleObject.TXNID;
            request.txnamount = "" + bundleObject.TXNAMOUNT;
            request.paymentmode = "" + bundleObject.PAYMENTMODE;
            request.txndate = "" + bundleObject.TXNDATE;
            request.status = "" + bundleObject.STATUS;
            request.respcode = "" + bundleObject.RESPCODE;
            request.respmsg = "" + bundleObject.RESPMSG;
            request.gatewayname = "" + bundleObject.GATEWAYNAME;
            request.banktxnid = "" + bundleObject.BANKTXNID;
            request.bankname = "" + bundleObject.BANKNAME;
            request.currency = "" + bundleObject.CURRENCY;
            paytmResponse.add(request);
            confirmFeesTransactionMainRequest.paytmResponse = paytmResponse;
            Call<CommonResponse> call = RestClient.get().confirmFeesTransaction(confirmFeesTransactionMainRequest);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(final Call<CommonResponse> call, final Response<CommonResponse> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            // Clearing after success means a later confirm with no new initiate
                            // would carry a fresh request object and an empty transaction id
                            // instead of repeating the paid one.
                            intitateFeesTransactionMainRequest = new IntitateFeesTransactionMainRequest();
                            pinnacleTransactionId = "";
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, Toast.LENGTH_SHORT, 1).show();
                            String currentUser = new Gson().toJson(userMaster);
                            // This activity stays below receipts, and its onResume reloads the
                            // years and fees when the user comes back.
                            startActivity(new Intent(FeesHomeActivity.this, ReceiptsActivity.class).putExtra("currentUserMaster", currentUser));
                        } else {
                            MDToast.makeText(FeesHomeActivity.this, response.body().ResponseMsg, Toast.LENGTH_LONG, 3).show();
                        }
                    } else {
                        MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(FeesHomeActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });

        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // An empty title leaves only the custom title text view visible in the toolbar.
        toolbar.setTitle("");
        TfTextView txtAppBar = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtAppBar.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtAppBar.setText("FEES : " + userMaster.studentName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen; super is still called for every item.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a non-cancelable terms dialog: accepting records acceptance in the local database,
     * rejecting closes the screen. The text uses schoolName from the field userMaster, not from
     * the passed record.
     */
    private void showTCDialog(UserMaster userMatser) {
        final Dialog dialog = new Dialog(FeesHomeActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.tc_dialog);
        TfTextView txtReject = (TfTextView) dialog.findViewById(R.id.txtReject);
        TfTextView txtAccept = (TfTextView) dialog.findViewById(R.id.txtAccpet);
        TfTextView txtMessage = (TfTextView) dialog.findViewById(R.id.txtMessage);
        StringBuilder sb=new StringBuilder();
         sb.append(getHTML(userMaster.schoolName));
         // An optional "contact" intent extra is added after the policy text, followed by a line
         // break, only when it is present and non-empty.
         if(getIntent().getStringExtra("contact")!=null && getIntent().getStringExtra("contact").length()>0){
             sb.append(""+getIntent().getStringExtra("contact"));
             sb.append("<br/>");
         }
        // Html.fromHtml renders the strong, u and br tags in the built text.
        txtMessage.setText(Html.fromHtml(sb.toString()));
        txtAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog is dismissed before the database write, so a failure in that write is
                // swallowed silently after the dialog has already closed.
                dialog.dismiss();
                try {
                    DatabaseHandler db;
                    db = new DatabaseHandler(FeesHomeActivity.this);
                    db.openDataBase();
                    db.updateFeesCondition(userMaster.pId);
                    db.close();
                } catch (Exception e) {
                }
            }
        });
        txtReject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Rejecting finishes the activity, so the fee screen stays closed until the terms
                // are accepted.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Returns the fixed policy text as HTML with schoolName inserted at several places; the name
     * is not escaped, so any tags in it are rendered as markup.
     */
    public String getHTML(String schoolName) {
        return "<strong>Online Fee Policies</strong><br/><br/><strong>Privacy Policy:</strong><br/><br/>- "+schoolName+" considers the protection of your personal information important and shall take<br/>necessary care to safeguard your privacy.<br/><br/>- If you decide to access the Mobile APP, your visit and any dispute over privacy is subject to<br/>this Privacy Policy and Our Terms and Conditions of use. Our Policy regarding the collection,<br/>use and disclosure, if any, of personal information is very strict and we adhere to the best of<br/>practices to guard your personal information with care.<br/><br/><strong>Terms and Conditions for Online Fee Submission:-</strong><br/><br/>- Online transaction charges are not part of the Fee. The following transaction charges shall be<br/>applicable:<br/><br/>Net Banking / Credit Cards / Debit Cards : As applicable<br/><br/>- All Fee rules as given in the Fee Book shall remain applicable.<br/><br/>- The Fee deposited through Credit Card/Debit Card/Net Banking will normally reach the Demo School<br/><br/>account after 1-2 days. It is the sole responsibility of the candidate to ensure that fee is deposited<br/>well in time. Demo School shall not be responsible for any not settled fee payment due any reason. The<br/>Demo School also shall not be responsible, if the payment is refused or declined by the credit/debit card<br/>supplier for any reason.<br/><br/>"+schoolName+" does not warranty the availability of online Fee Payment System every time.<br/>"+schoolName+" will not be responsible for fine exemption if the last day student fee transition fails.<br/>We strongly advice that submit the fee through Offline or Online Payment System before the last<br/>fee day comes.<br/><br/><strong>Refund / Cancellation Policy :</strong><br/><br/><strong><u>Technical issue</u></strong><br/><br/>In case of any technical issue due to which the payment gets deducted from the payer’s account<br/>and does not show in our official ERP but the payment gateway service clearly mentions the<br/>confirmed settlement thereafter the School’s account receives the payment. We manually submit<br/>the payment in our ERP. It should take 7-10 working days for the payment to be credited in<br/>School’s account.<br/><br/><strong><u>Multiple Payments Case:</u></strong><br/><br/>If double payment happens and the payment gateway service clearly mentions it, the school will<br/>refund the payment after the School’s account receives payment. Which should take 7-10<br/><br/>working days for the back payment or we can adjust the amount to the next month fee as per<br/>Payers request.<br/><br/><strong><u>Other Payments Case:</u></strong><br/><br/>In all other cases where there is a discrepancy in the fee paid, the parent has to directly contact<br/>the School and the School’s decision would be final.<br/><br/><strong>Relationship between Mobile APP and legal name:</strong><br/><br/>"+schoolName+" is the School Name.<br/><br/>Example Software is an ERP provider for the above school and PayTM is the payment<br/>gateway provider for online fee payment.<br/><br/><br/>";
    }

    /**
     * Returns the same policy text as getHTML with extra contact and about sections at the end;
     * showTCDialog builds its message from getHTML.
     */
    public String getLoyalSchoolHTML(String schoolName) {
        return "<strong>Online Fee Policies</strong><br/><br/><strong>Privacy Policy:</strong><br/><br/>- "+schoolName+" considers the protection of your personal information important and shall take<br/>necessary care to safeguard your privacy.<br/><br/>- If you decide to access the Mobile APP, your visit and any dispute over privacy is subject to<br/>this Privacy Policy and Our Terms and Conditions of use. Our Policy regarding the collection,<br/>use and disclosure, if any, of personal information is very strict and we adhere to the best of<br/>practices to guard your personal information with care.<br/><br/><strong>Terms and Conditions for Online Fee Submission:-</strong><br/><br/>- Online transaction charges are not part of the Fee. The following transaction charges shall be<br/>applicable:<br/><br/>Net Banking / Credit Cards / Debit Cards : As applicable<br/><br/>- All Fee rules as given in the Fee Book shall remain applicable.<br/><br/>- The Fee deposited through Credit Card/Debit Card/Net Banking will normally reach the Demo School<br/><br/>account after 1-2 days. It is the sole responsibility of the candidate to ensure that fee is deposited<br/>well in time. Demo School shall not be responsible for any not settled fee payment due any reason. The<br/>Demo School also shall not be responsible, if the payment is refused or declined by the credit/debit card<br/>supplier for any reason.<br/><br/>"+schoolName+" does not warranty the availability of online Fee Payment System every time.<br/>"+schoolName+" will not be responsible for fine exemption if the last day student fee transition fails.<br/>We strongly advice that submit the fee through Offline or Online Payment System before the last<br/>fee day comes.<br/><br/><strong>Refund / Cancellation Policy :</strong><br/><br/><strong><u>Technical issue</u></strong><br/><br/>In case of any technical issue due to which the payment gets deducted from the payer’s account<br/>and does not show in our official ERP but the payment gateway service clearly mentions the<br/>confirmed settlement thereafter the School’s account receives the payment. We manually submit<br/>the payment in our ERP. It should take 7-10 working days for the payment to be credited in<br/>School’s account.<br/><br/><strong><u>Multiple Payments Case:</u></strong><br/><br/>If double payment happens and the payment gateway service clearly mentions it, the school will<br/>refund the payment after the School’s account receives payment. Which should take 7-10<br/><br/>working days for the back payment or we can adjust the amount to the next month fee as per<br/>Payers request.<br/><br/><strong><u>Other Payments Case:</u></strong><br/><br/>In all other cases where there is a discrepancy in the fee paid, the parent has to directly contact<br/>the School and the School’s decision would be final.<br/><br/><strong>Relationship between Mobile APP and legal name:</strong><br/><br/>"+schoolName+" is the School Name.<br/><br/>Example Software is an ERP provider for the above school and PayTM is the payment<br/>gateway provider for online fee payment.<br/><br/><strong><u>Contact us:</u></strong><br/><br/>For any further details you can contact us @<br/><strong>Sample Academy<br/>Sample Road,</strong><br/>Sample City 000 000<br/>Office Hours: 9.30 a.m. to 11.00 a.m.<br/>Phone – High School : 00000000000<br/>Phone – Primary School : 00000000001 / 000-00000000<br/><br/><strong><u>About us:</u></strong><br/><br/>To know more -<br/>Login to http://www.sample-academy.example<br/><br/><br/>";
    }
}
