/*
 * One model name of a CarBrand's list, in a single field.
 */
package com.bravario.aircarowner.bean;

public class CarModel {

    private String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
