/*
 * Pairs a car brand list with a server version number.
 */
package com.bravario.aircarowner.bean;

import java.util.ArrayList;
import java.util.List;

public class CarBrandModel {

    private List<CarBrand> brand_list;
    private int server_version;
    
    public int getServer_version() {
        return server_version;
    }

    public void setServer_version(int server_version) {
        this.server_version = server_version;
    }

    public List<CarBrand> getBrand_list() {
        // A null list yields a new empty list on each call, so items added to that result are not
        // stored.
        return brand_list == null ? new ArrayList<CarBrand>() : brand_list;
    }

    public void setBrand_list(List<CarBrand> brand_list) {
        this.brand_list = brand_list;
    }
}
