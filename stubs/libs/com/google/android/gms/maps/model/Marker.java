// Stand-in for the Google Maps SDK's Marker: a marker on a GoogleMap stand-in, kept as state
// (position, icon, anchor, rotation, flat, z-index) until it is removed from its map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotation;
    /**
     * Fixed once made here, while the SDK's Marker can change flat and z-index later.
     */
    private final boolean flat;
    private final float zIndex;

    /**
     * Stand-in only: GoogleMap.addMarker makes the marker; map is the collection it is kept in.
     */
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        position = options.getPosition();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        rotation = options.getRotation();
        flat = options.isFlat();
        zIndex = options.getZIndex();
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public String toString() {
        return "Marker{" + position + ", icon=" + icon + ", anchor=(" + anchorU + "," + anchorV + "), rotation="
                + rotation + ", flat=" + flat + ", zIndex=" + zIndex + "}";
    }
}
