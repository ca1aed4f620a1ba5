// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps), implemented by
// SearchFragment, AddAddressActivity and RestaurantDetailsActivity.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
