/*
 * Holds the server addresses the app calls. Each constant is built once, when the class loads, by
 * appending a path to a shared server base.
 */
package com.bravario.aircarowner.model.conn;

public class URL {
    /**
     * Read from the aircarowner.server system property when it is set, otherwise the default.
     * Every path below is appended with no leading slash, so this base must end in a slash.
     */
    public static final String DNS_SERVER = System.getProperty("aircarowner.server", "https://www.carrental.example/");
    public static final String APP_STRING = "carapp/";

    public static final String OBTAIN_VERIFY_CODE = DNS_SERVER + "carapp/Authenticate/vericode/phone/";
    public static final String CHECK_VERIFY_CODE = DNS_SERVER + "carapp/Authenticate/authencode";
    /**
     * Registration, login and password reset all use this same address.
     */
    public static final String REGISTER = DNS_SERVER + "carapp/Authenticate/authenuser";
    public static final String LOGIN = DNS_SERVER + "carapp/Authenticate/authenuser";
    public static final String RESET_PASSWORD = DNS_SERVER + "carapp/Authenticate/authenuser";
    public static final String MODIFY_PASSWORD = DNS_SERVER + "carapp/Authenticate/changepwd";
    public static final String MODIFY_USER_INFO = DNS_SERVER + "carapp/User/submitinfo";
    public static final String UPDATE_CAR_BRAND_MODEL = DNS_SERVER + "carapp/Configuration/brandlist";
    public static final String QUERY_CAR_VERIFY_STATUS = DNS_SERVER + "carapp/MyCar/verifystatus";
    public static final String LIST_MYCAR = DNS_SERVER + "carapp/MyCar/carlist";
    public static final String SUBMIT_CAR_INFO = DNS_SERVER + "carapp/MyCar/submit";
    public static final String UPLOAD_IMAGE = DNS_SERVER + "carapp/FileManager/upload";
    /**
     * Same address as SUBMIT_CAR_INFO.
     */
    public static final String SUBMIT_CAR_RENT_INFO = DNS_SERVER + "carapp/MyCar/submit";
    public static final String SEND_FEEDBACK = DNS_SERVER + "carapp/Others/feedback";


    /**
     * Used for the car control requests.
     */
    public static final String CONTROL_CAR = DNS_SERVER + "carapp/MyCar/boxcontrol";
}
