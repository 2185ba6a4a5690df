/*
 * Displays a PDF fetched from the URL passed in the "pdf" intent extra, with a page counter.
 * onCreate sets up the views, reads profile values from the "myref" preferences and then calls
 * setpdf. setpdf opens the URL's stream on a background thread and, back on the main thread, gives
 * it to PDFView, showing a loading dialog until loading completes or fails. onDestroy empties the
 * app's cache directory.
 */
package com.alnorio.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.exoplayer2.util.Log;
import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.utils.NetworkConnection;
import com.alnorio.android.utils.UserSharedPreferences;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PDF_View extends Base_Activity {
    ImageView backArrowBtn;
    UserSharedPreferences user;
    NetworkConnection nw;
    String username, email, collag, imgurl, url, title;
    TextView pageNumberTV;
    private SharedPreferences pref;
    String parse_url;
    ProgressDialog progress, dialog;
    PDFView pdfView;
    RelativeLayout footer;
    TextView loadmore;
    ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view_webview);
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        nw = new NetworkConnection(PDF_View.this);
        pdfView = (PDFView)findViewById(R.id.pdfView);
        pageNumberTV = (TextView)findViewById(R.id.pageNumberTV);
        backArrowBtn = findViewById(R.id.backArrowBtn);
        backArrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        footer = (RelativeLayout) findViewById(R.id.footerlayout);
        progressWheel = (ProgressWheel)findViewById(R.id.progresswheel);
        loadmore = (TextView)findViewById(R.id.morebutton);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer tap only swaps the label for the wheel; loadComplete later hides the
                // whole footer.
                loadmore.setText("");
                progressWheel.setVisibility( View.VISIBLE);
            }
        });
        user = new UserSharedPreferences(this);
        pref = getSharedPreferences("myref", Context.MODE_PRIVATE);
        username = pref.getString("name", "");
        collag = pref.getString("collage", "");
        imgurl = pref.getString("image", "");
        email = pref.getString("useremail", "");
        dialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        dialog.setMessage("Loading..Please wait.");
        dialog.setCanceledOnTouchOutside(false);
        // ParseApplication's notification-open handler fills this extra from the notification's
        // "p_url" field.
        parse_url = getIntent().getStringExtra("pdf");
        Log.e("parse_URL",parse_url);
        System.out.println("parse URL" + parse_url);
        setpdf();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteCache(this);
    }
    public void deleteCache(Context context) {
        // Any exception while clearing is swallowed so that onDestroy always completes.
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }
    public boolean deleteDir(File dir) {
        // Deletes depth-first because File.delete removes only empty directories; for
        // cache/a/b.txt it deletes b.txt, then a, then cache. It stops and returns false at the
        // first entry that fails, and returns false for a null or nonexistent path.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
    private void setpdf() {
        pdfView.setVisibility(View.VISIBLE);
        // A one-element array lets the anonymous task write the stream in doInBackground and read
        // it in onPostExecute, since a captured local must be effectively final.
        final InputStream[] input = new InputStream[1];
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    URL url = new URL(parse_url);
                    // Opening the URL is network I/O, so it runs off the main thread; if it
                    // throws, input[0] stays null.
                    input[0] = url.openStream();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                // A screen the user has left shows nothing more.
                if (isFinishing()) {
                    return;
                }
                dialog.show();
                // Shows pages from the first, scrolling vertically, with double-tap zoom, no
                // annotation rendering, no password and 4 units of spacing between pages.
                pdfView.fromStream(input[0])
                        .defaultPage(0).enableSwipe(true).swipeHorizontal(false)
                        .enableDoubletap(true).enableAnnotationRendering(false)
                        .password(null).scrollHandle(null).spacing(4).onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        dialog.dismiss();
                        footer.setVisibility(View.INVISIBLE);
                    }
                }).onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        Log.e("page",""+(page));
                        Log.e("pageCount",""+(pageCount));
                        // page is zero-based, so the first page of a 12-page file reads "(1/12)".
                        pageNumberTV.setText("("+(page+1)+"/"+pageCount+")");
                    }
                }).onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        dialog.dismiss();
                        t.printStackTrace();
                    }
                })
                        .load();
            }
        }.execute();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
