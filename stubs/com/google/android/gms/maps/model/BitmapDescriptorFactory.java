// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps),
// written from SearchFragment (fromBitmap) and RestaurantDetailsActivity (fromResource).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // Unlike the real factory, this works before the maps library is initialized.
        return new BitmapDescriptor(image, 0);
    }

    /** The resource is decoded when the marker is added, with the map's context. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
