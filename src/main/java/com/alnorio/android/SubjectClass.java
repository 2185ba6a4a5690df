/*
 * Shows a two-column grid of subjects built from a JSON array string passed in the launching
 * intent's "school_detail" extra. The title, second title and id extras are handed to
 * SubjectAdapter along with the array, and the title also fills the toolbar and the header text.
 * The header back arrow and the home menu item both close the screen.
 */
package com.alnorio.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.adapter.SubjectAdapter;
import com.alnorio.android.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;

public class SubjectClass extends Base_Activity {
    JSONArray school;
    SubjectAdapter adapter;
    RecyclerView bannerlist,courselist;
    RelativeLayout tv_nodata;
    /**
     * Each of these is overwritten in onCreate by getStringExtra, which gives null for a missing
     * extra rather than keeping the empty default.
     */
    String  data = "", title = "", id = "", title2 = "";
    SwipeRefreshLayout swipeRefreshLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_class);
        data = getIntent().getStringExtra("school_detail");
        title = getIntent().getStringExtra("title");
        title2 = getIntent().getStringExtra("title2");
        id = getIntent().getStringExtra("id");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(title);
        Utility.applyFontForToolbarTitle(toolbar, this);
        TextView headericonText = findViewById(R.id.headertextid);
        headericonText.setText(title);
        ImageView backbtn = findViewById(R.id.backArrowBtn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Utility.Logg("title",title+"  "+id);
        courselist = findViewById(R.id.recyclerView);
        tv_nodata = findViewById(R.id.tv_nodata);

        // Span count 2 lays items out in rows of two, so five subjects take three rows and the
        // last row has one cell.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,2);
        courselist.setLayoutManager(layoutManager);


        try {
            // The extra must be JSON array text; an object or malformed text throws JSONException,
            // which is caught below.
            school  = new JSONArray(data);

            // An empty array "[]" parses without error and takes the else branch, which shows the
            // no-data view.
            if (school.length()>0) {
                courselist.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
                adapter = new SubjectAdapter(this, school,title,title2,id);
                courselist.setAdapter(adapter);
                Utility.Logg("data",data);
            }else{
                courselist.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            // On a parse failure neither the list's nor the no-data view's visibility is changed,
            // so both keep what the layout declares.
            Utility.Logg("data school E",""+e);
            e.printStackTrace();
        }




    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
