/*
 * Stand-in crop screen (see CropImage): hands the picked image back as the result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(CropImage.EXTRA_URI);
        setResult(uri == null ? CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE : RESULT_OK,
                new Intent().putExtra(CropImage.EXTRA_URI, uri));
        finish();
    }
}
