/*
 * Shows a student's fee receipts for a chosen academic year and lets the user open or download
 * receipt files. onCreate reads the user from a JSON intent extra, then fetches the academic
 * years. Their arrival fills the year spinner, and each selection fetches that year's receipts,
 * which are drawn as inflated rows in liMain. Each row's download icon keeps its receipt URL in a
 * view tag for one shared click listener. Separately, DownloadFile2 queues name/URL pairs in
 * jsonArray2 for the DownloadFileFromURL2 task, which shares the pDialog progress dialog and ends
 * by handing the last file to openURL, where the MIME type is chosen from the name.
 */
package com.garritia.schoolconnect.fees;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.GetAcademicYearRequest;
import com.garritia.schoolconnect.api.requestmodels.ReceiptsRequest;
import com.garritia.schoolconnect.api.responsepojos.GetAcademicResponse;
import com.garritia.schoolconnect.api.responsepojos.ReceiptMainResponse;
import com.garritia.schoolconnect.api.responsepojos.ReceiptObject;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReceiptsActivity extends BaseActivity {

    Toolbar toolbar;
    LayoutInflater mInflater;

    LinearLayout mainLinear;
    LinearLayout liMain;
    Spinner spYear;
    /**
     * Rebuilt on every successful year reply; the selection listener reads the chosen year back
     * from this field.
     */
    ArrayAdapter<String> adapter;
    TfTextView txtNoDataFound;
    DownloadManager downloadmanager;
    /**
     * Created by DownloadFile2 before the task starts, because onPreExecute, onProgressUpdate and
     * onPostExecute all use this field rather than a dialog of their own.
     */
    private ProgressDialog pDialog;
    private JSONArray jsonArray;
    /**
     * Queue of {fileName, url} objects written on the main thread by DownloadFile2; the background
     * task reads entries through this field during its loop.
     */
    private JSONArray jsonArray2;
    /**
     * Every request and the toolbar title read from this, so it is parsed before initToolbar and
     * before any request is sent.
     */
    UserMaster userMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipts);
        Gson gson = new Gson();
        // The extra holds the user serialized as JSON, and everything after this line dereferences
        // the result, so the extra must be present.
        userMaster = gson.fromJson(getIntent().getStringExtra("currentUserMaster"), UserMaster.class);
        initToolbar();
        init();
        // Without a connection no request is sent, so the spinner stays empty and no receipts load
        // until the screen is opened again.
        if (Functions.isConnected(this)) {
            getAcademicYear();
        } else {
            Functions.NoInternetToast(this);
        }
    }

    private void init() {
        mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        liMain = (LinearLayout) findViewById(R.id.liMain);
        spYear = (Spinner) findViewById(R.id.spYear);
        txtNoDataFound = (TfTextView) findViewById(R.id.txtNoDataFound);
    }


    private void getAcademicYear() {
        try {
            showProgressDialog(false);
            GetAcademicYearRequest getAcademicYearRequest = new GetAcademicYearRequest();
            // Concatenating with "" turns each value into a String; a null field becomes the text
            // "null".
            getAcademicYearRequest.feesDbName = "" + userMaster.feesDbName;
            getAcademicYearRequest.pId = Functions.getPID("" + userMaster.pId);
            // enqueue runs the call off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread, which is why they can touch views directly.
            RestClient.get().getAcademicYear(getAcademicYearRequest).enqueue(new Callback<GetAcademicResponse>() {
                @Override
                public void onResponse(Call<GetAcademicResponse> call, Response<GetAcademicResponse> response) {
                    hideProgressDialog();
                    if (null != response.body()) {
                        // Only the code "200", compared without case, fills the spinner; any other
                        // code hides the dialog and shows nothing else.
                        if (null != response && response.body().ResponseCode.equalsIgnoreCase("200")) {
                            adapter = new ArrayAdapter<String>(getApplicationContext(),
                                    android.R.layout.simple_spinner_dropdown_item, response.body().acedemicYearList);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spYear.setAdapter(adapter);
                            // A Spinner reports its initial selection once it is laid out, so the
                            // first year in the list loads its receipts without a tap.
                            spYear.setOnItemSelectedListener(
                                    new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                                            // The year string from the list is sent unchanged as
                                            // the academic year of the receipts request.
                                            getReceipts(adapter.getItem(position).toString());
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parentView) {
                                        }

                                    });

                        }
                    } else {
                        MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<GetAcademicResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    private void getReceipts(String year) {
        try {
            // Each spinner selection shows the dialog and sends one request, so quick changes can
            // have several replies in flight; the last reply to arrive decides the rows shown.
            showProgressDialog(false);
            ReceiptsRequest receiptsRequest = new ReceiptsRequest();
            receiptsRequest.academicYear = year;
            receiptsRequest.feesDbName = userMaster.feesDbName;
            receiptsRequest.pId = Functions.getPID(userMaster.pId);
            receiptsRequest.ssoName = userMaster.ssoName;
            // Unlike the year request, these fields are passed through as they are, together with
            // the account's sso name and password.
            receiptsRequest.ssoPass = userMaster.ssoPass;

            RestClient.get().getPaymentReceipts(receiptsRequest).enqueue(new Callback<ReceiptMainResponse>() {
                @Override
                public void onResponse(Call<ReceiptMainResponse> call, Response<ReceiptMainResponse> response) {
                    hideProgressDialog();
                    if (null != response.body()) {
                        // A non-200 reply leaves the rows of the previously shown year on screen,
                        // because only setupReceiptsData clears liMain.
                        if (response.body().ResponseCode.equalsIgnoreCase("200")) {
                            setupReceiptsData(response.body().receiptList);
                        }
                    } else {
                        MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                    }
                }

                @Override
                public void onFailure(Call<ReceiptMainResponse> call, Throwable t) {
                    hideProgressDialog();
                    MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                }
            });
        } catch (Exception e) {
            Log.e("EXC In Login", e.toString());
        }
    }

    /**
     * Replaces the receipt rows with one inflated cell per entry; for three receipts liMain ends
     * with exactly three rows, and for an empty list it ends empty with the no-data text visible.
     */
    private void setupReceiptsData(ArrayList<ReceiptObject> receiptList) {

        if (receiptList.size() == 0) {
            txtNoDataFound.setVisibility(View.VISIBLE);
        } else {
            txtNoDataFound.setVisibility(View.GONE);
        }
        // Clearing first makes a year change replace the old rows instead of appending to them.
        liMain.removeAllViews();

        for (int i = 0; i < receiptList.size(); i++) {
            // With a null parent the cell's root layout attributes are not applied; addView gives
            // it default LinearLayout parameters instead.
            final View view = mInflater.inflate(
                    R.layout.cell_receipts, null);

            TfTextView txtAmount = (TfTextView) view.findViewById(R.id.txtAmount);
            TfTextView txtreceiptNo = (TfTextView) view.findViewById(R.id.txtreceiptNo);
            TfTextView txtfeesDate = (TfTextView) view.findViewById(R.id.txtfeesDate);
            ImageView imgDownload = (ImageView) view.findViewById(R.id.imgDownload);

            txtAmount.setText(getResources().getString(R.string.rupees) + " " + receiptList.get(i).amountPaid);
            txtreceiptNo.setText("Receipt No. : " + receiptList.get(i).receiptNo);
            txtfeesDate.setText("Fees Date : " + receiptList.get(i).feesDate);

            // The URL rides on the icon as a keyed tag, so the single downloadClick listener can
            // serve every row and read back the right link.
            imgDownload.setTag(R.id.download_url, receiptList.get(i).receiptURL);
            imgDownload.setOnClickListener(downloadClick);
            liMain.addView(view);
        }
    }

    // Opens the file with a viewer picked by the extension found in its name.
    public void openURL(String FileName, Uri FilePath) {
        // Matching is a substring test on the lowercased name, tried in order with the first hit
        // winning; "a.pdf.txt" contains ".pdf" and opens as a PDF, and ".docx" is already caught
        // by ".doc".
        String lowerName = FileName.toLowerCase();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (lowerName.contains(".doc") || lowerName.contains(".docx")) {
            intent.setDataAndType(FilePath, "application/msword");
            // The flag starts the viewer in a new task; startActivity throws
            // ActivityNotFoundException when no installed app handles the type.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".pdf")) {
            intent.setDataAndType(FilePath, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".ppt") || lowerName.contains(".pptx")) {
            intent.setDataAndType(FilePath, "application/vnd.ms-powerpoint");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".xls") || lowerName.contains(".xlsx")) {
            intent.setDataAndType(FilePath, "application/vnd.ms-excel");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".zip") || lowerName.contains(".rar")) {
            intent.setDataAndType(FilePath, "application/zip");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".rtf")) {
            intent.setDataAndType(FilePath, "application/rtf");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".wav") || lowerName.contains(".mp3") || lowerName.contains(".arm")) {
            intent.setDataAndType(FilePath, "audio/x-wav");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".gif")) {
            intent.setDataAndType(FilePath, "image/gif");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".jpg") || lowerName.contains(".JPG") || lowerName.contains(".JPEG") || lowerName.contains(".jpeg") || lowerName.contains(".png") || lowerName.contains(".bmp")) {
            intent.setDataAndType(FilePath, "image/jpeg");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".txt")) {
            intent.setDataAndType(FilePath, "text/plain");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (lowerName.contains(".3gp") || lowerName.contains(".mpg") || lowerName.contains(".mpeg") || lowerName.contains(".mpe") || lowerName.contains(".mp4") || lowerName.contains(".avi")) {
            intent.setDataAndType(FilePath, "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // With no known extension the wildcard type lets the system offer any app that can
            // view the URI.
            intent.setDataAndType(FilePath, "*/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * urlList and fileNameList are parallel lists read by the same index, so urlList needs at least as
     * many entries as fileNameList. File names are trimmed here and URLs are kept as given.
     */
    public void DownloadFile2(ArrayList<String> urlList, ArrayList<String> fileNameList) {
        // A fresh dialog replaces the field on every call; it is shown here and shown again in
        // onPreExecute.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Downloading file. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(true);
        pDialog.show();

        try {
            jsonArray2 = new JSONArray();
            JSONObject jsonObj;
            // The loop runs over fileNameList, so with two names and three URLs the third URL is
            // ignored, while three names and two URLs throw at the third entry; the catch below
            // then logs it and the task never starts.
            for (int i = 0; i < fileNameList.size(); i++) {
                jsonObj = new JSONObject();
                jsonObj.put("fileName", fileNameList.get(i).trim());
                jsonObj.put("url", urlList.get(i).toString());
                jsonArray2.put(jsonObj);
            }
            downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            new DownloadFileFromURL2().execute("");
        } catch (Exception e) {
            Log.e("##exc11", e.toString());
        }

    }


    /**
     * Downloads every entry of jsonArray2 into external storage under /SchoolConnect/, then opens
     * the last file processed, or shows an error when a download failed.
     */
    class DownloadFileFromURL2 extends AsyncTask<String, String, String> {

        /**
         * Hold the last entry the loop reached; file_uri is rewritten for every entry.
         */
        private Uri file_uri;
        private String fileName="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {

            try {

                // The length is read once, so the loop covers the entries present when the task
                // starts.
                int jsonLength = jsonArray2.length();

                for (int i = 0; i < jsonLength; i++) {
                    JSONObject json = jsonArray2.getJSONObject(i);

                    fileName = json.getString("fileName");
                    final File file = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/", fileName);
                    file_uri = Uri.fromFile(file);
                    // Files already on the storage are not downloaded again. A download is written
                    // under a ".part" name and takes the real one only once complete.
                    if (!file.exists()) {
                        new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/").mkdirs();
                        // Only spaces are encoded; "my receipt.pdf" becomes "my%20receipt.pdf",
                        // and every other character goes into the URL as given.
                        URL url = new URL(json.getString("url").replace(" ", "%20"));

                        // The length is taken from this connection, while the body is read through
                        // a second connection opened by openStream; getContentLength returns -1
                        // when the reply gives no length, which turns the progress updates off.
                        URLConnection conection = url.openConnection();
                        conection.connect();
                        int lenghtOfFile = conection.getContentLength();

                        InputStream input = new BufferedInputStream(url.openStream(), 8192);

                        File part = new File(file.getPath() + ".part");
                        OutputStream output = new FileOutputStream(part);

                        byte data[] = new byte[1024];

                        long total = 0;

                        int count;
                        try {
                            while ((count = input.read(data)) != -1) {
                                total += count;

                                // The progress shown is the percentage of the reported length
                                // received so far, when the reply gives one. For example, 512 of
                                // 2048 bytes publishes "25".
                                if (lenghtOfFile > 0) {
                                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                                }

                                output.write(data, 0, count);
                            }

                            output.flush();
                        } finally {
                            output.close();
                            input.close();
                        }
                        // After the rename the file passes the exists check, so later runs skip
                        // this entry.
                        part.renameTo(file);

                    }
                }
            } catch (Exception e) {
                // Any exception stops the whole loop, so the remaining entries are not downloaded,
                // and null tells onPostExecute that the downloads failed.
                Log.e("Error: ", e.toString());
                return null;
            }
            // The name returned is that of the last entry, whether it was downloaded or already
            // present; with an empty queue the initial "" is returned and onPostExecute opens the
            // SchoolConnect folder path with the wildcard type.
            return fileName;
        }


        @Override
        protected void onProgressUpdate(String... progress) {

            // Progress strings are always whole numbers built by publishProgress, so parsing them
            // cannot fail here.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String downloadedName) {
            // The dialog is dismissed first, so both the failure and the success branch leave it
            // closed.
            pDialog.dismiss();
            if (downloadedName == null) {
                MDToast.makeText(ReceiptsActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, 2).show();
                return;
            }

            // The name taken from the field is trimmed again; names from DownloadFile2 were
            // trimmed when queued, so this builds the same path the loop wrote.
            File file = new File(Environment.getExternalStorageDirectory(), "/SchoolConnect/" + fileName.trim());
            openURL(downloadedName, Uri.fromFile(file));
            // The toast appears after openURL has already asked the system to start a viewer.
            Toast.makeText(ReceiptsActivity.this, "All files download sucessfully.", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean checkWriteExternalPermission() {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // Checked from this app's own process, the result reflects whether the app itself holds
        // the storage write permission.
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Plain holder for the same url and fileName pair that DownloadFile2 stores as JSON.
     */
    public class Download {
        public String url;
        public String fileName;
    }

    /**
     * Shared by every receipt row; it hands the tagged URL to whatever app handles ACTION_VIEW for
     * it, rather than downloading through DownloadFile2.
     */
    View.OnClickListener downloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The connectivity check runs on every tap, so an offline tap shows the no-internet
            // toast and starts nothing.
            if (Functions.isConnected(ReceiptsActivity.this)) {
                String strURl = (String) view.getTag(R.id.download_url);
                final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURl));
                startActivity(webIntent);
            } else {
                Functions.NoInternetToast(ReceiptsActivity.this);
            }

        }
    };

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked so only the custom title view shows text.
        toolbar.setTitle("");
        TfTextView toolbar_title = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        toolbar_title.setTextSize(getResources().getDimension(R.dimen.padding_6));
        // Depends on userMaster, which is why onCreate parses the extra before calling this.
        toolbar_title.setText("Receipts : " + userMaster.studentName);
        setSupportActionBar(toolbar);
        // The Up arrow this enables arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up closes this screen, and the item is still passed to the superclass afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
