/*
 * Reuses the gallery activity's request-and-post flow but asks for an image capture, and reads the
 * picture from the result's extras under "data" rather than from a content URI.
 */
package com.mivetia.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Asks the camera for a picture and hands it to the game, then closes.
 */
public class AnI2dCameraActivity extends AnI2dGalleryActivity
{
    @Override
    protected Intent imageRequest()
    {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    @Override
    protected Bitmap readImage(Intent data)
    {
        return (Bitmap) data.getExtras().get("data");
    }
}
