/*
 * Screen that lists the stored items of one kind for one pId, chosen by the "type" and "pId"
 * extras. onCreate reads both extras before initToolbar, which needs type for its title. fetchData
 * then reads the matching table through DatabaseHandler into CommonPojo objects and sorts them
 * newest first. The result goes to MyCustomAdapter for the list. Back closes the screen on the
 * first press.
 */
package com.garritia.schoolconnect;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;

import com.garritia.schoolconnect.api.responsepojos.CommonPojo;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.enums.DATA_TYPE;
import com.garritia.schoolconnect.helper.DatabaseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class DetailActivity extends BaseActivity {

    Toolbar toolbar;
    ListView listView;
    DATA_TYPE type;
    String PID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        setShowBackMessage(false);

        // The "type" extra must be the exact name of a DATA_TYPE constant: Enum.valueOf throws
        // IllegalArgumentException for any other name and NullPointerException when the extra is
        // missing.
        type = DATA_TYPE.valueOf(getIntent().getStringExtra("type"));
        // Passed unchanged both to the database queries and to the adapter.
        PID = getIntent().getStringExtra("pId");
        initToolbar();

        listView = (ListView) findViewById(R.id.listView);
        MyCustomAdapter adapter = new MyCustomAdapter(this);
        // Labels are not clickable here: this screen already shows one kind only.
        adapter.addData(fetchData(), false, PID);
        listView.setAdapter(adapter);
    }

    /**
     * Reads this child's stored items of the one kind, the way HomeFragment.fetchData reads each
     * kind, newest first.
     */
    private ArrayList<CommonPojo> fetchData() {
        ArrayList<CommonPojo> commonPojos = new ArrayList<>();
        DatabaseHandler handlerDB = new DatabaseHandler(this);
        try {
            // Picks the cursor by type; any type that is not ALERT, CIRCULAR or CLASSWORK falls
            // through to getMoment.
            Cursor cursor = type == DATA_TYPE.ALERT ? handlerDB.getAlert(PID)
                    : type == DATA_TYPE.CIRCULAR ? handlerDB.getCircular(PID)
                    : type == DATA_TYPE.CLASSWORK ? handlerDB.getClasswork(PID) : handlerDB.getMoment(PID);
            // A null or empty cursor leaves the list empty, and the sort below then has nothing to
            // order.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    CommonPojo commonPojo = new CommonPojo();
                    commonPojo.DataType = type;
                    commonPojo.sentDate = cursor.getString(cursor.getColumnIndexOrThrow("sentDate"));
                    commonPojo.isNew = cursor.getString(cursor.getColumnIndexOrThrow("isNew"));
                    // Column sets differ by kind: every kind has sentDate and isNew, every kind
                    // but moments has attachments, and circulars and classwork share subject,
                    // description and senderName.
                    if (type != DATA_TYPE.MOMENT) {
                        commonPojo.attachmentCount = cursor.getString(cursor.getColumnIndexOrThrow("attachmentCount"));
                        commonPojo.attachments = cursor.getString(cursor.getColumnIndexOrThrow("attachments"));
                    }
                    if (type == DATA_TYPE.CIRCULAR || type == DATA_TYPE.CLASSWORK) {
                        commonPojo.subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
                        commonPojo.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                        commonPojo.senderName = cursor.getString(cursor.getColumnIndexOrThrow("senderName"));
                    }
                    if (type == DATA_TYPE.ALERT) {
                        // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                        // absent; the outer catch logs it, and the rows read so far are returned
                        // unsorted.
                        commonPojo.alertUniqeId = cursor.getInt(cursor.getColumnIndexOrThrow("alertUniqeId"));
                        commonPojo.alertTransId = cursor.getString(cursor.getColumnIndexOrThrow("alertTransId"));
                        commonPojo.alertMessage = cursor.getString(cursor.getColumnIndexOrThrow("alertMessage"));
                        commonPojo.sentBy = cursor.getString(cursor.getColumnIndexOrThrow("sentBy"));
                    } else if (type == DATA_TYPE.CIRCULAR) {
                        commonPojo.CircularUniqeId = cursor.getInt(cursor.getColumnIndexOrThrow("CircularUniqeId"));
                        commonPojo.circularTransId = cursor.getString(cursor.getColumnIndexOrThrow("circularTransId"));
                    } else if (type == DATA_TYPE.CLASSWORK) {
                        commonPojo.classWorkTransId = cursor.getInt(cursor.getColumnIndexOrThrow("classWorkTransId"));
                        commonPojo.classWorkType = cursor.getString(cursor.getColumnIndexOrThrow("classWorkType"));
                        commonPojo.classWorkDate = cursor.getString(cursor.getColumnIndexOrThrow("classWorkDate"));
                    } else {
                        commonPojo.MomentUniqeId = cursor.getInt(cursor.getColumnIndexOrThrow("MomentUniqeId"));
                        commonPojo.albumId = cursor.getString(cursor.getColumnIndexOrThrow("albumId"));
                        commonPojo.albumTitle = cursor.getString(cursor.getColumnIndexOrThrow("albumTitle"));
                        commonPojo.albumDesc = cursor.getString(cursor.getColumnIndexOrThrow("albumDesc"));
                        commonPojo.imageName = cursor.getString(cursor.getColumnIndexOrThrow("imageName"));
                        commonPojo.imageLoc = cursor.getString(cursor.getColumnIndexOrThrow("imageLoc"));
                        commonPojo.sentBy = cursor.getString(cursor.getColumnIndexOrThrow("sentBy"));
                        commonPojo.photosCount = cursor.getString(cursor.getColumnIndexOrThrow("photosCount"));
                        commonPojo.photos = cursor.getString(cursor.getColumnIndexOrThrow("photos"));
                    }
                    commonPojos.add(commonPojo);
                } while (cursor.moveToNext());
            }
            // Newest first, as the feed sorts them (sentDate "dd-MM-yyyy HH:mm:ss").
            final DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
            Collections.sort(commonPojos, new Comparator<CommonPojo>() {
                @Override
                public int compare(CommonPojo first, CommonPojo second) {
                    try {
                        // Arguments are reversed (second before first) to give descending order,
                        // so "02-03-2024 10:00:00" sorts ahead of "01-03-2024 09:00:00".
                        return f.parse(second.sentDate).compareTo(f.parse(first.sentDate));
                    } catch (Exception e) {
                        // A sentDate that fails to parse ends the sort through this exception,
                        // which the outer catch logs; the list is then returned in whatever order
                        // the sort left it.
                        throw new IllegalArgumentException(e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("#EXC Fetch Detail Data", e.toString());
        }
        // Reached on both paths, since the catch does not return.
        handlerDB.close();
        return commonPojos;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        // The filter labels (All, Alerts, Circulars, Classwork, Photo Gallery) follow DATA_TYPE's
        // order after "All".
        txtTitle.setText(getResources().getStringArray(R.array.filter)[type.ordinal() + 1].toUpperCase());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen, the same as Back does here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
