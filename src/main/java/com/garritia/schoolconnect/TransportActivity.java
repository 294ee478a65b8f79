/*
 * Shows where a student's bus is. The admission number is sent in a GET request on a background
 * thread, and the reply is parsed into the shared jObj field. Back on the UI thread, a reply with
 * status Success and numeric coordinates fills the bus and driver texts and marks the spot on a
 * Google map. Any other reply hides the details and shows a dialog that closes the screen. The
 * refresh button repeats the same request, with each run overwriting jObj and latLng.
 */
package com.garritia.schoolconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TransportActivity  extends BaseActivity{

    Toolbar toolbar;
    Button txtButtonRefresh;

    String ADMISSION_NO = "";

    private SupportMapFragment mapFragment;
    private GoogleMap map;

    TextView txtBusNo,
            txtDriverName,
            txtDriverNumber;

    /**
     * Position from the last good reply. loadMap reads it when the map is ready, so it is set
     * before getMapAsync is called.
     */
    LatLng latLng;

    /**
     * Camera zoom for the marker; 17 is close to street level.
     */
    int mapZoomLevel = 17;

    LinearLayout liBottom;

    /**
     * Written by the background task and read in onPostExecute; null means the last request or
     * parse failed.
     */
    JSONObject jObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed);
        setShowBackMessage(false);

        // A missing "admissionNo" extra becomes the text "null" here and is sent as the last path
        // segment.
        ADMISSION_NO = "" + getIntent().getStringExtra("admissionNo");
        init();
        initToolbar();

        // Without a connection no request is made and only a toast appears.
        if (Functions.isConnected(this))
            callTransportAPI();
        else{
            Functions.NoInternetToast(this);
        }
    }

    private void callTransportAPI() {
        try {

            // The dialog shown here is hidden again in onPostExecute.
            showProgressDialog(false);

            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... arg0) {
                    // The host comes from the system property when it is set, else the default.
                    // The admission number is appended raw, so "A12" gives a path ending in
                    // /getStatus/A12.
                    String urlString = System.getProperty("schoolconnect.trackerHost", "https://gps-tracker.example") + "/SchoolGPSData/RestServiceImpl.svc/getStatus/" + ADMISSION_NO;
                    Log.e("url", urlString);
                    // Blocks until a reply arrives or the 10-second timeouts run out; the result
                    // lands in jObj rather than being returned.
                    getJSONFromUrl(urlString);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    // Hidden before the result is checked, so it goes away even when the code
                    // below throws.
                    hideProgressDialog();

                    try {
                        // A failed or unparsable reply leaves jObj null, and a reply whose
                        // coordinates are no numbers is no position: both get the dialog below.
                        if (jObj != null && jObj.getString("status").equalsIgnoreCase("Success")
                                && !Double.isNaN(jObj.optDouble("Latitude")) && !Double.isNaN(jObj.optDouble("Longitude"))){

                            liBottom.setVisibility(View.VISIBLE);

                            // Coordinates are read again as text and parsed with Double.valueOf;
                            // getString also converts a JSON number to text, so numeric values
                            // work too.
                            String latitude = jObj.getString("Latitude");
                            String longitude = jObj.getString("Longitude");
                            String busNo = jObj.getString("BusNumber");
                            String driverName = jObj.getString("DriverName");
                            String driverNumber = jObj.getString("DriverContactNo");

                            latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

                            txtBusNo.setText("Bus No: " + busNo);
                            txtDriverName.setText("Driver Name: " + driverName);
                            txtDriverNumber.setText("Driver Number: " + driverNumber);

                            // If the layout has no map fragment, only the texts are updated.
                            if (mapFragment != null) {
                                // loadMap clears the map, so only the latest position is marked.
                                mapFragment.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {
                                        loadMap(googleMap);
                                    }
                                });
                            }

                        }else {
                            liBottom.setVisibility(View.GONE);

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TransportActivity.this);
                            alertDialogBuilder.setMessage("Unable to load transport details, Please try later!").setCancelable(true);

                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    finish();
                                }
                            });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setCanceledOnTouchOutside(false);
                            // Neither back nor a touch outside dismisses the dialog, so OK is the
                            // only way out and it always closes the screen.
                            alertDialog.setCancelable(false);

                            alertDialog.show();
                        }

                    } catch (Exception e) {
                    }
                }
            };
            task.execute();
        }catch (Exception ex){
            Log.e("Exception", ex.toString());
        }
    }

    /**
     * Runs on the UI thread once the map is ready. It removes earlier markers, places one custom
     * marker at latLng and animates the camera there.
     */
    protected void loadMap(GoogleMap googleMap) {
        map = googleMap;
        if (map != null) {
            // Map is ready
            map.clear();
            MarkerOptions markerOptions = new MarkerOptions();
            Bitmap bitmapMarker = BitmapFactory.decodeResource(TransportActivity.this.getResources(), R.drawable.marker);
            // Scaled to 100 by 100 pixels whatever the screen density; false turns off filtering,
            // so the scaled marker is not smoothed.
            Bitmap smallMarker = Bitmap.createScaledBitmap(bitmapMarker, 100, 100, false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
            markerOptions.position(latLng);
            map.addMarker(markerOptions);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoomLevel));
        }
        else {
            MDToast.makeText(this, "Error - Map was null!!", MDToast.LENGTH_SHORT).show();
        }
    }

    private void init(){
        liBottom = (LinearLayout)findViewById(R.id.liBottom);
        txtBusNo = (TextView)findViewById(R.id.txtBusNo);
        txtDriverName = (TextView)findViewById(R.id.txtDriverName);
        txtDriverNumber = (TextView)findViewById(R.id.txtDriverNumber);
        txtButtonRefresh = (Button)findViewById(R.id.txtButtonRefresh);

        // May be null when the layout holds no map fragment, which is why the callers check it.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Refresh repeats the request after the same connectivity check as onCreate.
        txtButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Functions.isConnected(TransportActivity.this)) {
                    callTransportAPI();
                }else{
                    Functions.NoInternetToast(TransportActivity.this);
                }
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("TRANSPORT DETAILS");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the background thread and returns nothing. It leaves the parsed object in jObj, or
     * null when the request, the read or the parse fails.
     */
    public void getJSONFromUrl(String urlString) {

        InputStream is = null;

        try {


            HttpParams httpParams = new BasicHttpParams();
            // 1000 * 10 = 10000 ms, used both for connecting and for waiting on data.
            HttpConnectionParams.setConnectionTimeout(httpParams, 1000 * 10);
            HttpConnectionParams.setSoTimeout(httpParams, 1000 * 10);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
            HttpProtocolParams.setUseExpectContinue(httpParams, true);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);

            HttpGet httpget = new HttpGet(urlString);

            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (UnsupportedEncodingException e) {
            Log.e("UnsupportedEncodingException...", e.toString());
        } catch (ClientProtocolException e) {
            Log.e("ClientProtocolException...", e.toString());
        } catch (IOException e) {
            Log.e("IOException...", e.toString());
        }

        // If the request above failed, is is still null; the reader then throws into the catch
        // below, which clears jObj.
        try {
            // Reads the body as UTF-8 through an 8-character buffer.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A "\n" is appended after every line, including the last, and the substring below
                // relies on that.
                sb.append(line + "\n");
            }

            // The finally below closes the stream when reading fails.
            is.close();
            reader.close();
            // Worked example: a one-line body "{\"status\":\"Success\"}" becomes that text plus
            // "\n". The substring drops the opening quote and also the closing quote with the
            // newline, leaving {\"status\":\"Success\"} for the tokener to unescape. An empty body
            // makes substring(1, -2) throw, which ends with jObj null.
            String json = sb.toString();           // Getting the json String...
            Log.e("StringBuilder...", json);  // It has Double Quotes...

            //Removing the first and last two characters.
            String revodedDoubleQuote = json.substring(1, json.length()-2);
            Log.e("revodedDoubleQuote...", revodedDoubleQuote);

            // Unescaped as the JSON string it was, so \" becomes " and an escaped backslash or
            // quote in a value is kept.
            String changedString = new JSONTokener(revodedDoubleQuote + "\"").nextString('"');
            Log.e("changedString", changedString);

            // This is the only place jObj is set from a reply; a string that is not a JSON object
            // throws into the catch.
            jObj = new JSONObject(changedString);

        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
            // Cleared so that onPostExecute treats this run as failed instead of showing an older
            // reply.
            jObj = null;
        } finally {
            try {
                if (is != null) {
                    // Closes the stream on every path; closing it a second time after a successful
                    // read does no harm.
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
