/*
 * Sits between the caller and the camera or picker. onCreate launches a single request, and
 * onActivityResult copies the answer into the cache through save, then finishes with the path or a
 * cancel. Each copy is named after the current time in milliseconds, so every choice gets its own
 * file.
 */
package com.nortevio.image.file.selector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Gets an image file for the caller: extra "boot" 21 takes a photo with the camera, any other
 * value picks an image (extra "title" heads the picker). The result carries the path of a copy in
 * the app's cache under "upload_result"; a cancelled or failed choice returns RESULT_CANCELED.
 */
public class ImageFileActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BOOT = "boot";
    public static final String UPLOAD_RESULT = "upload_result";
    private static final int BOOT_TAKE = 21;
    private static final int REQUEST_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has already launched its request. Starting again would open a second
        // picker, and the pending answer still arrives at onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if (getIntent().getIntExtra(EXTRA_BOOT, 0) == BOOT_TAKE) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            intent = Intent.createChooser(intent, getIntent().getStringExtra(EXTRA_TITLE));
        }
        // With no app to handle the intent the start throws. The toast is shown and the activity
        // finishes without setting a result, which leaves the caller with RESULT_CANCELED.
        try {
            startActivityForResult(intent, REQUEST_IMAGE);
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相册或相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked because this activity starts only one request.
        String path = resultCode == RESULT_OK && data != null ? save(data) : null;
        if (path != null) {
            setResult(RESULT_OK, new Intent().putExtra(UPLOAD_RESULT, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Writes the chosen image (a picked content uri, or the camera's picture) to a cache file.
     */
    private String save(Intent data) {
        File file = new File(getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the sink, flushing the buffered bytes to the file, before the
        // path reaches the caller.
        try (BufferedSink out = Okio.buffer(Okio.sink(file))) {
            Uri uri = data.getData();
            if (uri != null) {
                try (Source in = Okio.source(getContentResolver().openInputStream(uri))) {
                    out.writeAll(in);
                }
            } else {
                // With no uri, the answer is the camera's small bitmap under the "data" extra,
                // which is compressed here as JPEG at quality 90.
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out.outputStream())) {
                    return null;
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
