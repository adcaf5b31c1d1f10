/*
 * A brand name with its list of CarModel entries, both plain fields read and written through
 * getters and setters.
 */
package com.bravario.aircarowner.bean;

import java.util.List;

/**
 * One brand of the brand list and its models.
 */
public class CarBrand {

    private String brand;
    private List<CarModel> model_list;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public List<CarModel> getModel_list() {
        return model_list;
    }

    public void setModel_list(List<CarModel> model_list) {
        this.model_list = model_list;
    }
}
