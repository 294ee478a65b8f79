/*
 * Screen that shows the text from the "contact" extra as formatted HTML with tappable links, under
 * a toolbar with an up arrow; Back closes it on the first press.
 */
package com.garritia.schoolconnect;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;

import com.garritia.schoolconnect.custom.TfTextView;

public class ContactUsActivity extends BaseActivity {

    Toolbar toolbar;
    TfTextView txtContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setShowBackMessage(false);
        initToolbar();

        // The campus's CONTACT_US text is HTML; its links open on tap.
        txtContact = (TfTextView) findViewById(R.id.txtContact);
        // The "" + prefix turns a missing extra into the text "null" instead of passing null to
        // Html.fromHtml.
        txtContact.setText(Html.fromHtml("" + getIntent().getStringExtra("contact")));
        txtContact.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("CONTACT US");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports as android.R.id.home; finishing here returns to the
        // screen that opened this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
