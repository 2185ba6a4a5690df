package com.alnorio.android;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alnorio.android.V2.Base_Activity;

/**
 * A plain text page under a toolbar with a back arrow. Contact_US, Legal_Policy and
 * Share_and_Earn show their own title and text on the same page.
 */
public class About_US extends Base_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_page);
        ((TextView) findViewById(R.id.headertextid)).setText(pageTitle());
        ((TextView) findViewById(R.id.tv_description)).setText(pageText());
        findViewById(R.id.backArrowBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    protected String pageTitle() {
        return "About Us";
    }

    protected String pageText() {
        return getString(R.string.about_text);
    }
}
