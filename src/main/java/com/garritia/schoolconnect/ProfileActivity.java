/*
 * Shows one student's stored profile. onCreate takes the student id from the launching intent,
 * binds the views, sets up the toolbar, and then reads that student's row from the local database
 * through DatabaseHandler. fetchData copies the row's columns into a UserMaster and hands it to
 * setupData. setupData puts the name in the toolbar title, picks an avatar from the photo URL and
 * gender, and shows each detail row only when its value is non-empty. The views must be bound
 * before fetchData runs, because setupData writes into them at once; the home button closes the
 * screen.
 */
package com.garritia.schoolconnect;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garritia.schoolconnect.api.responsepojos.UserMaster;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.DatabaseHandler;

public class ProfileActivity extends BaseActivity {

    /**
     * Id of the student to show, passed unchanged to getUserMasterSpecific.
     */
    String  STUDENT_ID = "";

    ImageView imgAvtar;
    TfTextView txtTitle,
            txtSchoolName,
            txtGender,
            txtParentName,
            txtClassName,
            txtDivisionName,
            txtRoll;

    /**
     * Row containers around the detail texts; setupData sets a row to GONE when its value is
     * empty, so no blank label is left on screen.
     */
    LinearLayout liSchoolName,
            liClassName,
            liParentName,
            liDivisionName,
            liRoll,
            liGender;

    Toolbar toolbar;
    DatabaseHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setShowBackMessage(false);

        // Concatenating with "" turns a missing "pId" extra into the text "null" rather than a
        // null reference, so the query always gets a non-null argument.
        STUDENT_ID = "" + getIntent().getStringExtra("pId");
        // Order matters here: init and initToolbar bind every view that setupData writes to,
        // including txtTitle, which only initToolbar finds, so fetchData has to come last.
        init();
        initToolbar();

        fetchData();
    }

    private void init() {
        imgAvtar = (ImageView)findViewById(R.id.imgAvtar);
        txtSchoolName = (TfTextView)findViewById(R.id.txtSchoolName);
        txtGender = (TfTextView)findViewById(R.id.txtGender);
        txtParentName = (TfTextView)findViewById(R.id.txtParentName);
        txtClassName = (TfTextView)findViewById(R.id.txtClassName);
        txtDivisionName = (TfTextView)findViewById(R.id.txtDivisionName);
        txtRoll = (TfTextView)findViewById(R.id.txtRoll);

        liSchoolName = (LinearLayout)findViewById(R.id.liSchoolName);
        liClassName = (LinearLayout)findViewById(R.id.liClassName);
        liParentName = (LinearLayout)findViewById(R.id.liParentName);
        liDivisionName = (LinearLayout)findViewById(R.id.liDivisionName);
        liRoll = (LinearLayout)findViewById(R.id.liRoll);
        liGender = (LinearLayout)findViewById(R.id.liGender);
    }

    /**
     * Makes the toolbar the action bar with an up arrow and clears its built-in title, so the
     * custom txtTitle view inside it carries the student name.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the row for STUDENT_ID into a UserMaster and passes it straight to setupData on the
     * same thread. A null cursor skips the display entirely and leaves the views as the layout
     * defines them.
     */
    private void fetchData() {
        Cursor crsMst = null;
        try {
            // Kept in a field but opened and closed within this one call.
            handler = new DatabaseHandler(this);

            crsMst = handler.getUserMasterSpecific(STUDENT_ID);

            if (crsMst != null){
                // Every listed column is copied, though setupData reads only the name, photo,
                // gender, school, parent, class, division and roll number.
                UserMaster mUserMaster = new UserMaster();
                // A column missing from the table throws here; the catch below logs it and still
                // closes the cursor and the handler.
                mUserMaster.schoolName = crsMst.getString(crsMst.getColumnIndexOrThrow("schoolName"));
                mUserMaster.schoolLogo = crsMst.getString(crsMst.getColumnIndexOrThrow("schoolLogo"));
                mUserMaster.pId = crsMst.getString(crsMst.getColumnIndexOrThrow("pId"));
                mUserMaster.parentName = crsMst.getString(crsMst.getColumnIndexOrThrow("parentName"));
                mUserMaster.studentName = crsMst.getString(crsMst.getColumnIndexOrThrow("studentName"));
                mUserMaster.className = crsMst.getString(crsMst.getColumnIndexOrThrow("className"));
                mUserMaster.divisionName = crsMst.getString(crsMst.getColumnIndexOrThrow("divisionName"));
                mUserMaster.rollNo = crsMst.getString(crsMst.getColumnIndexOrThrow("rollNo"));
                mUserMaster.UserID = crsMst.getString(crsMst.getColumnIndexOrThrow("UserID"));
                mUserMaster.Pass = crsMst.getString(crsMst.getColumnIndexOrThrow("Pass"));
                mUserMaster.instDbValue = crsMst.getString(crsMst.getColumnIndexOrThrow("instDbValue"));
                mUserMaster.feesDbName = crsMst.getString(crsMst.getColumnIndexOrThrow("feesDbName"));
                mUserMaster.feesEntryType = crsMst.getString(crsMst.getColumnIndexOrThrow("feesEntryType"));
                mUserMaster.admissionType = crsMst.getString(crsMst.getColumnIndexOrThrow("admissionType"));
                mUserMaster.configProp = crsMst.getString(crsMst.getColumnIndexOrThrow("configProp"));
                mUserMaster.localhostProp = crsMst.getString(crsMst.getColumnIndexOrThrow("localhostProp"));
                mUserMaster.sectionName = crsMst.getString(crsMst.getColumnIndexOrThrow("sectionName"));
                mUserMaster.ssoName = crsMst.getString(crsMst.getColumnIndexOrThrow("ssoName"));
                mUserMaster.ssoPass = crsMst.getString(crsMst.getColumnIndexOrThrow("ssoPass"));
                mUserMaster.gender = crsMst.getString(crsMst.getColumnIndexOrThrow("gender"));
                mUserMaster.profilePhoto = crsMst.getString(crsMst.getColumnIndexOrThrow("profilePhoto"));
                mUserMaster.isFeesTC = crsMst.getString(crsMst.getColumnIndexOrThrow("isFeesTC"));

                // setupData works only on the copied strings, so closing the cursor after it does
                // not affect what is shown.
                setupData(mUserMaster);
                crsMst.close();
            }

            // Reached on the success path both when the cursor held data and when it was null.
            handler.close();
        }catch (Exception e){
            Log.e("#EXC Fetch Main Data", e.toString());
            if (crsMst != null) {
                crsMst.close();
            }
            handler.close();
        }
    }

    /**
     * Fills the screen from one UserMaster: the name goes into the title in upper case, the avatar
     * comes from the photo URL or a gender drawable, and then the detail rows are shown or hidden
     * one by one.
     */
    void setupData(UserMaster data){
        txtTitle.setText(data.studentName.toUpperCase());

        // With a photo URL, Glide shows the gender drawable while the image loads and again if the
        // load fails.
        if (data.profilePhoto != null &&
                !data.profilePhoto.isEmpty()){

            // Only a gender equal to "Female" ignoring case picks the female image. For example
            // "FEMALE" does, while "F", an empty or null gender and any other text fall to the
            // male image.
            if (data.gender != null &&
                    !data.gender.isEmpty() &&
                    data.gender.equalsIgnoreCase("Female")) {
                Glide.with(this)
                        .load(data.profilePhoto)
                        .apply(RequestOptions
                                .placeholderOf(R.drawable.female)
                                .error(R.drawable.female))
                        .into(imgAvtar);
            }else{
                Glide.with(this)
                        .load(data.profilePhoto)
                        .apply(RequestOptions
                                .placeholderOf(R.drawable.male)
                                .error(R.drawable.male))
                        .into(imgAvtar);
            }
        }else{
            // Without a photo URL the gender drawable itself is loaded, using the same Female test
            // as above.
            if (data.gender != null &&
                    !data.gender.isEmpty() &&
                    data.gender.equalsIgnoreCase("Female")) {
                Glide.with(this)
                        .load(R.drawable.female)
                        .into(imgAvtar);
            }else{
                Glide.with(this)
                        .load(R.drawable.male)
                        .into(imgAvtar);
            }
        }

        //SchoolName
        if (data.schoolName != null &&
                !data.schoolName.isEmpty()){
            // Every detail row below follows the same rule: a non-null, non-empty value is set and
            // its row made visible, otherwise the row is set to GONE and takes no space.
            txtSchoolName.setText(data.schoolName);

            liSchoolName.setVisibility(View.VISIBLE);
        }else
            liSchoolName.setVisibility(View.GONE);

        //ParentName
        if (data.parentName != null &&
                !data.parentName.isEmpty()){
            txtParentName.setText(data.parentName);

            liParentName.setVisibility(View.VISIBLE);
        }else
            liParentName.setVisibility(View.GONE);

        //Class name
        if (data.className != null &&
                !data.className.isEmpty()){
            txtClassName.setText(data.className);

            liClassName.setVisibility(View.VISIBLE);
        }else
            liClassName.setVisibility(View.GONE);

        //Division Name
        if (data.divisionName != null &&
                !data.divisionName.isEmpty()){
            txtDivisionName.setText(data.divisionName);

            liDivisionName.setVisibility(View.VISIBLE);
        }else
            liDivisionName.setVisibility(View.GONE);

        //RollNo
        if (data.rollNo != null &&
                !data.rollNo.isEmpty()){
            txtRoll.setText(data.rollNo);

            liRoll.setVisibility(View.VISIBLE);
        }else
            liRoll.setVisibility(View.GONE);

        //Gender
        if (data.gender != null &&
                !data.gender.isEmpty()){
            // The row shows the stored text as it is, so "FEMALE" appears in capitals even though
            // the avatar test ignores case.
            txtGender.setText(data.gender);

            liGender.setVisibility(View.VISIBLE);
        }else
            liGender.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // After finishing, the item still goes on to the superclass handler below.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
