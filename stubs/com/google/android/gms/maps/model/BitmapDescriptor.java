// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps): a marker
// image, made by BitmapDescriptorFactory and read by the stand-in map when a marker is added.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /**
     * Stand-in glue, not part of the real API: the image for the map to draw. A resource must
     * decode to a bitmap (a PNG, not a vector drawable), as with the real library, which fails
     * the same way.
     */
    public Bitmap toBitmap(Context context) {
        if (bitmap != null) {
            return bitmap;
        }
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (decoded == null) {
            throw new IllegalArgumentException("Failed to decode image. The provided image must be a Bitmap.");
        }
        return decoded;
    }
}
