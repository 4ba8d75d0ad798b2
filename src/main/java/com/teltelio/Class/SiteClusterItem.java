/*
 * Map marker for clustering that places one site at a position, under a name, with the stations
 * located there. The cluster manager reads getPosition and getTitle, getSnippet always returns an
 * empty string, and getStationList returns the same list given to the constructor, not a copy.
 */
package com.teltelio.Class;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

public class SiteClusterItem implements ClusterItem {
    private LatLng latLng;
    private String name;
    private ArrayList<Station> stationList;

    public SiteClusterItem(String name, LatLng latLng, ArrayList<Station> stationList) {
        this.name = name;
        this.latLng = latLng;
        this.stationList = stationList;

    }

    @Override
    public LatLng getPosition() {
        return this.latLng;
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    @Override
    public String getSnippet() {
        return "";
    }

    public ArrayList<Station> getStationList(){
        return stationList;
    }
}
