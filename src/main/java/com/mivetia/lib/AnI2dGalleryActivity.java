/*
 * Activity with no layout that starts one image request, waits for its result, encodes the
 * returned bitmap as PNG, passes the bytes to the game through AnI2dActivity.nativeGamePostImage
 * and then finishes, whatever the outcome. Subclasses override only imageRequest and readImage.
 */
package com.mivetia.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asks the system for an image and hands it to the game, then closes.
 */
public class AnI2dGalleryActivity extends Activity
{
    private static final int REQUEST_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Sent only on a fresh start; after a recreation the earlier request is still pending, and
        // its result comes back through onActivityResult.
        if (savedInstanceState == null)
            startActivityForResult(imageRequest(), REQUEST_IMAGE);
    }

    protected Intent imageRequest()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Returns null when the stream cannot be decoded, and then nothing is posted.
     */
    protected Bitmap readImage(Intent data) throws IOException
    {
        try (InputStream in = getContentResolver().openInputStream(data.getData()))
        {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or a missing intent skips straight to finish.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK && data != null)
        {
            try
            {
                Bitmap image = readImage(data);
                if (image != null)
                {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect.
                    image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    AnI2dActivity.nativeGamePostImage(bytes.toByteArray());
                }
            }
            catch (IOException e)
            {
                Log.e("AnI2dGalleryActivity", "cannot read the image", e);
            }
        }
        // Reached on every path, so the activity never stays open after its one request.
        finish();
    }
}
