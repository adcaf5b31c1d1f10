/*
 * Carries a list of Car records with a total, a page size and a remaining count; unlike
 * CarBrandModel, getMycar_list returns null when no list was set.
 */
package com.bravario.aircarowner.bean;

import java.util.List;

public class CarList {

    private List<Car> mycar_list;
    /**
     * The total is a String, while page size and remaining are ints that default to 0.
     */
    private String mycar_total;

    private int mycar_pagesize;
    private int mycar_remaining;
    
    public List<Car> getMycar_list() {
        return mycar_list;
    }
    
    public void setMycar_list(List<Car> mycar_list) {
        this.mycar_list = mycar_list;
    }
    
    public String getMycar_total() {
        return mycar_total;
    }

    public void setMycar_total(String mycar_total) {
        this.mycar_total = mycar_total;
    }

    public int getMycar_pagesize() {
        return mycar_pagesize;
    }

    public void setMycar_pagesize(int mycar_pagesize) {
        this.mycar_pagesize = mycar_pagesize;
    }

    public int getMycar_remaining() {
        return mycar_remaining;
    }

    public void setMycar_remaining(int mycar_remaining) {
        this.mycar_remaining = mycar_remaining;
    }
}
