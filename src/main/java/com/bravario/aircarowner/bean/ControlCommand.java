/*
 * Carries one remote command for a car: the command string plus the device id, owner phone, car
 * number, token and version sent with it.
 */
package com.bravario.aircarowner.bean;

public class ControlCommand {
    /**
     * The five constants are the command strings for find, start, stop, lock and unlock;
     * setCommand accepts any string, so nothing here restricts the field to them.
     */
    public static final String FIND = "findcar";
    public static final String LAUNCH = "startcar";
    public static final String FLAMEOUT = "stopcar";
    public static final String LOCK = "lockcar";
    public static final String UNLOCK = "unlockcar";

    private String command;
    /**
     * Car.isCanControl reports a car as controllable only when its dev_id is non-empty.
     */
    private String dev_id;
    private String owner_phone;
    private String car_no;
    private String token;
    private String ver;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getDev_id() {
        return dev_id;
    }

    public void setDev_id(String dev_id) {
        this.dev_id = dev_id;
    }

    public String getOwner_phone() {
        return owner_phone;
    }

    public void setOwner_phone(String owner_phone) {
        this.owner_phone = owner_phone;
    }

    public String getCar_no() {
        return car_no;
    }

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
