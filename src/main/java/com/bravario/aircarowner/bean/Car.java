/*
 * Holds one car's record in snake_case fields, each with a getter and setter, plus helpers that
 * turn string flags into booleans. Several getters return "" for null, while the helper methods
 * read the raw fields; TextUtils.isEmpty treats null and "" the same, so both tests agree.
 * Verification, rentability and the no-limit flag are stored as strings, and setRentable and
 * setNoLimit write the same values that the checks read. getTimeRentable and isRentInfoRight
 * combine the addresses, the start time, the no-limit flag and the end time into a display string
 * and a validity check.
 */
package com.bravario.aircarowner.bean;

import android.content.Context;
import android.text.TextUtils;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.util.TimeUtil;

import java.util.Calendar;

public class Car {
	
    /**
     * isPassed and isPending compare these case-insensitively; IDLE and REJECTED are never tested
     * in this class, so both checks report false for them.
     */
    public static final String VERIFY_STATUS_IDLE = "IDLE"; //未提交审核
    public static final String VERIFY_STATUS_PENDING = "PENDING"; //审核中
    public static final String VERIFY_STATUS_PASS = "PASS"; //已经通过审核
    public static final String VERIFY_STATUS_REJECTED = "REJECTED"; //审核失败
    
    /**
     * Values of no_limit: "1" means the rental window has no end, so avail_time_to is ignored; "0"
     * means the end time applies.
     */
    public static final String RENT_TIME_NO_LIMIT = "1";
    public static final String RENT_TIME_IS_LIMIT = "0";
    
    private String car_no;
    private String vin;
    private String engine_no;
    private String dev_id;
    private String owner_phone;
    
    private String driving_license;
    private String insurance;
    
    private String verify_status;
    
    private String brand;
    private String model;
    private String service_type;
    private String photo;
    private String gear_box;
    private String carriable;
    private String reg_time;
    
    private String city;
    private String location; //定位信息
    private String address;
    private String address2;
    /**
     * Coordinates default to 0.0 when never set, so an unset position cannot be told apart from
     * 0,0 by value.
     */
    private double longitude;
    private double latitude;
    private double price_ratio; //车辆租金比例, 0.0-1.0
    
    private String multi_store;  //是否可异地还车
    private String statement_type; //是否支持线下结款
    private String box_fee; //是否接受车辆押金抵扣费用
    
    private String rented;
    /**
     * isRentable accepts only the exact string "1"; "0", null or anything else reads as not
     * rentable.
     */
    private String rent_indicator; //0-不具备出租条件，1-具备出租条件, 车主标记是否为可出租
    private String no_limit;
    private String avail_time_from;
    private String avail_time_to;
    
    private String ev_ind;
    
    private String ip;
    private String port;
    
    /**
     * Null becomes "" so callers can concatenate or compare without a null check; brand, model,
     * both addresses and the two time strings follow the same rule.
     */
    public String getCar_no() {
        return car_no == null ? "" : car_no;
    }
    
    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }
    
    public String getVin() {
        return vin;
    }
    
    public void setVin(String vin) {
        this.vin = vin;
    }
    
    public String getEngine_no() {
        return engine_no;
    }
    
    public void setEngine_no(String engine_no) {
        this.engine_no = engine_no;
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
    
    public String getDriving_license() {
        return driving_license;
    }
    
    public void setDriving_license(String driving_license) {
        this.driving_license = driving_license;
    }
    
    public String getInsurance() {
        return insurance;
    }
    
    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }
    
    public String getVerify_status() {
        return verify_status;
    }
    
    public void setVerify_status(String verify_status) {
        this.verify_status = verify_status;
    }
    
    public String getBrand() {
        return brand == null ? "" : brand;
    }
    
    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    public String getModel() {
        return model == null ? "" : model;
    }
    
    public void setModel(String model) {
        this.model = model;
    }
    
    public String getService_type() {
        return service_type;
    }
    
    public void setService_type(String service_type) {
        this.service_type = service_type;
    }
    
    public String getPhoto() {
        return photo;
    }
    
    public void setPhoto(String photo) {
        this.photo = photo;
    }
    
    public String getGear_box() {
        return gear_box;
    }
    
    public void setGear_box(String gear_box) {
        this.gear_box = gear_box;
    }

    public String getCarriable() {
        return carriable;
    }

    public void setCarriable(String carriable) {
        this.carriable = carriable;
    }
    
    public String getReg_time() {
        return reg_time;
    }
    
    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
    
    public String getAddress() {
        return address == null ? "" : address;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress2() {
        return address2 == null ? "" : address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }
    
    public double getLongitude() {
        return longitude;
    }
    
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    
    public double getLatitude() {
        return latitude;
    }
    
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getPrice_ratio() {
        return price_ratio;
    }

    public void setPrice_ratio(double price_ratio) {
        this.price_ratio = price_ratio;
    }
    
    public String getMulti_store() {
        return multi_store;
    }

    public void setMulti_store(String multi_store) {
        this.multi_store = multi_store;
    }

    public String getStatement_type() {
        return statement_type;
    }

    public void setStatement_type(String statement_type) {
        this.statement_type = statement_type;
    }
    
    public String getBox_fee() {
        return box_fee;
    }

    public void setBox_fee(String box_fee) {
        this.box_fee = box_fee;
    }
    
    public String getRented() {
        return rented;
    }
    
    public void setRented(String rented) {
        this.rented = rented;
    }

    public String getRent_indicator() {
        return rent_indicator;
    }

    public void setRent_indicator(String rent_indicator) {
        this.rent_indicator = rent_indicator;
    }

    public String getNo_limit() {
        return no_limit;
    }

    public void setNo_limit(String no_limit) {
        this.no_limit = no_limit;
    }

    /**
     * Returns "" for null, but getTimeRentable and isRentInfoRight read the field directly and
     * treat null and "" alike.
     */
    public String getAvail_time_from() {
        return avail_time_from == null ? "" : avail_time_from;
    }

    public void setAvail_time_from(String avail_time_from) {
        this.avail_time_from = avail_time_from;
    }

    public String getAvail_time_to() {
        return avail_time_to == null ? "" : avail_time_to;
    }

    public void setAvail_time_to(String avail_time_to) {
        this.avail_time_to = avail_time_to;
    }
    
    public String getEv_ind() {
        return ev_ind;
    }

    public void setEv_ind(String ev_ind) {
        this.ev_ind = ev_ind;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * A car counts as controllable only when dev_id is neither null nor empty; TextUtils.isEmpty
     * covers both cases.
     */
    public boolean isCanControl() {
        return !TextUtils.isEmpty(dev_id);
    }
    
    public boolean isRentable() {
        // Calling equals on the literal keeps a null rent_indicator from throwing.
        return "1".equals(rent_indicator);    
    }
    
    /**
     * Starts from "-" and replaces it only when the start time exists and either the no-limit flag
     * is set or an end time exists. For example, with no_limit "1" the result is the formatted
     * start, " - ", and the no_limit string resource; with no_limit "0" and an empty end time it
     * stays "-".
     */
    public String getTimeRentable(Context context) {
        String outputString = "-";
        
        if (!TextUtils.isEmpty(avail_time_from)) {
            if (RENT_TIME_NO_LIMIT.equals(no_limit)) {
                outputString = TimeUtil.monthDayTimeOf(avail_time_from) + " - " + context.getString(R.string.no_limit);
            } else if (!TextUtils.isEmpty(avail_time_to)) {
                outputString = TimeUtil.monthDayTimeOf(avail_time_from) + " - " + TimeUtil.monthDayTimeOf(avail_time_to);
            }
        } 
        return outputString;
    }
    
    /**
     * Requires both address fields and the start time; with the no-limit flag set that is enough,
     * otherwise the end time must exist and lie strictly after the current moment. The start time
     * is never compared with now, so a window that has already begun still passes.
     */
    public boolean isRentInfoRight() {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(address2) || TextUtils.isEmpty(avail_time_from)) {
            return false;
        }
        
        if (RENT_TIME_NO_LIMIT.equals(no_limit)) {
            return true;
        }
        
        if (TextUtils.isEmpty(avail_time_to)) {
            return false;
        }
        
        // TimeUtil.calendarFrom turns the stored end string into a Calendar, which is compared
        // with a fresh Calendar for the current time.
        Calendar calendarTimeTo = TimeUtil.calendarFrom(avail_time_to);
        Calendar calendarNow = Calendar.getInstance();
        
        // before is strict, so an end time equal to now returns false, as does any past end time.
        if (calendarNow.before(calendarTimeTo)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Case-insensitive, so "pass" also matches; a null status gives false rather than an exception
     * because the constant is the receiver.
     */
    public boolean isPassed() {
        return VERIFY_STATUS_PASS.equalsIgnoreCase(verify_status);
    }
    
    public boolean isPending() {
        return VERIFY_STATUS_PENDING.equalsIgnoreCase(verify_status);
    }
    
    public boolean isTimeNoLimit() {
        return RENT_TIME_NO_LIMIT.equals(no_limit);
    }
    
    /**
     * Writes the same "1"/"0" strings that isRentable reads, so setting and reading the flag
     * agree.
     */
    public void setRentable(boolean isRentable) {
        this.rent_indicator = isRentable ? "1" : "0";
    }
    
    /**
     * Stores the shared constants so isTimeNoLimit, getTimeRentable and isRentInfoRight see the
     * change.
     */
    public void setNoLimit(boolean isNoLimit) {
        if (isNoLimit) {
            this.no_limit = RENT_TIME_NO_LIMIT;
        } else {
            this.no_limit = RENT_TIME_IS_LIMIT;
        }
    }
}
