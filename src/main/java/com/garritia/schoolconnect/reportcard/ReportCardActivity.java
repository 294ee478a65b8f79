/*
 * Screen that lists a child's report cards. onCreate reads the current user from the Gson string
 * extra "currentUserMaster", sets the toolbar title from the "childName" extra, and, if a network
 * is available, requests the cards using the child's pId and instDbValue. The Retrofit callback
 * hides the progress dialog, then either fills the list or shows an error toast. Tapping a row
 * hands that card's URL to an app that can view it. onCreate sets userMaster before it calls
 * getReportCards, and that order is required.
 */
package com.garritia.schoolconnect.reportcard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.ReportCardRequest;
import com.garritia.schoolconnect.api.responsepojos.ReportCardResponse;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportCardActivity extends BaseActivity {

    Toolbar toolbar;
    ListView listReportCards;
    TfTextView txtNoDataFound;
    UserMaster userMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_card);
        setShowBackMessage(false);
        // The extra must be present and hold a UserMaster as JSON, because getReportCards reads
        // its fields.
        userMaster = new Gson().fromJson(getIntent().getStringExtra("currentUserMaster"), UserMaster.class);
        // initToolbar upper-cases the "childName" extra, so that extra must be present too.
        initToolbar();
        listReportCards = (ListView) findViewById(R.id.listReportCards);
        txtNoDataFound = (TfTextView) findViewById(R.id.txtNoDataFound);
        if (Functions.isConnected(this)) {
            getReportCards();
        } else {
            // When offline, only a warning toast is shown: the list stays empty and txtNoDataFound
            // keeps the visibility the layout gave it.
            Functions.NoInternetToast(this);
        }
    }

    private void getReportCards() {
        try {
            showProgressDialog(false);
            ReportCardRequest reportCardRequest = new ReportCardRequest();
            // "" + turns the field into text before getPID keeps the part before "#"; for example,
            // "123#db1" sends "123", and a null pId becomes "null".
            reportCardRequest.pId = Functions.getPID("" + userMaster.pId);
            reportCardRequest.instDbValue = "" + userMaster.instDbValue;
            // enqueue runs the call in the background, and Retrofit on Android delivers both
            // callbacks on the main thread, so the callbacks can touch views.
            RestClient.get().getReportCards(reportCardRequest).enqueue(new Callback<ReportCardResponse>() {
                @Override
                public void onResponse(Call<ReportCardResponse> call, Response<ReportCardResponse> response) {
                    // Every path through both callbacks hides the dialog first.
                    hideProgressDialog();
                    if (response.body() != null) {
                        // A ResponseCode of "200", compared without regard to case, means success.
                        // Any other code shows the server's ResponseMsg.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            setupReportCards(response.body().reportCards);
                        } else {
                            // Type 3 is MDToast's error colour, shown with the long duration.
                            MDToast.makeText(ReportCardActivity.this, response.body().ResponseMsg, Toast.LENGTH_LONG, 3).show();
                        }
                    } else {
                        // A missing body, which Retrofit gives for a non-2xx HTTP status, leads to
                        // the generic warning.
                        MDToast.makeText(ReportCardActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<ReportCardResponse> call, Throwable t) {
                    hideProgressDialog();
                    // Network and conversion failures end here with the same generic warning.
                    MDToast.makeText(ReportCardActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            // This catch covers only errors raised while building and queuing the request, such as
            // a null userMaster; the callbacks run later, outside this try.
            Log.e("EXC In ReportCards", e.toString());
        }
    }

    private void setupReportCards(final List<ReportCardResponse.ReportCard> reportCards) {
        // A null or empty list shows the no-data text and leaves the list without an adapter.
        if (reportCards == null || reportCards.size() == 0) {
            txtNoDataFound.setVisibility(View.VISIBLE);
            return;
        }
        txtNoDataFound.setVisibility(View.GONE);
        // One map is built per card. The keys "name" and "date" are bound below to the two text
        // lines of simple_list_item_2.
        List<Map<String, String>> rows = new ArrayList<>();
        for (ReportCardResponse.ReportCard reportCard : reportCards) {
            Map<String, String> row = new HashMap<>();
            row.put("name", reportCard.reportName);
            row.put("date", reportCard.reportDate);
            rows.add(row);
        }
        listReportCards.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "date"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // A tap opens the card's URL in the system viewer.
        listReportCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes reportCards directly because the rows were built in the same
                // order. If no app can view the URL, startActivity throws
                // ActivityNotFoundException.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(reportCards.get(position).reportURL)));
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is set empty so only the custom txtTitleAppBar text shows.
        toolbar.setTitle("");
        TfTextView txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        // toUpperCase uses the device's default locale.
        txtTitle.setText("PROGRESS REPORT OF " + getIntent().getStringExtra("childName").toUpperCase());
        setSupportActionBar(toolbar);
        // This shows the up arrow; its android.R.id.home click reaches onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only closes this screen and returns to whatever started it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
