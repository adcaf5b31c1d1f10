/*
 * Holds one user's profile, verification and invite state, rental and payment counters, session
 * token and wallet balances as plain fields with getters and setters. Only getPhone, getSex,
 * getAge and getReal_name replace null with ""; every other getter returns the field as stored.
 * getBalanceTotal is the one derived value, the sum of the three wallet balances. The verification
 * constants use the same strings as Car's, but no method here compares verify_status or
 * invite_status against any constant.
 */
package com.bravario.aircarowner.bean;

/**
 * Has no constructor, so a new User starts with every String null and every number 0.
 */
public class User {

    /**
     * Gender values are stored as the display text itself, for male, female and keep-private; sex
     * is a free String and nothing here checks it against these.
     */
    public static final String GENDER_BOY = "男";
    public static final String GENDER_GIRL = "女";
    public static final String GENDER_SECRET = "保密";

    /**
     * Same strings as Car's verification constants, so a status from either class can be checked
     * against either set; Car compares them case-insensitively.
     */
    public static final String VERIFY_STATUS_PASS = "PASS";
    public static final String VERIFY_STATUS_IDLE = "IDLE";
    public static final String VERIFY_STATUS_PENDING = "PENDING";
    public static final String VERIFY_STATUS_REJECTED = "REJECTED";

    /**
     * invite_status is a String, and these codes are private, so other classes cannot refer to
     * them by name.
     */
    private static final String INVITE_STATUS_NOTINVITED = "0";
    private static final String INVITE_STATUS_BEINVITED = "1";
    private static final String INVITE_STATUS_HAVECAR = "2";

    private String phone;
    private String mail;
    private String company;
    private String comp_mail;
    private String wx_id;
    private String stu_ind;
    private String home_address;
    private String education;
    private String emergency;
    private String send_code_ind;

    private String password;
    private String id;
    private String last_name;
    private String real_name;
    private String sex;
    private String age;
    private String drive_age;
    private String join_time;
    private String bank_card;
    private String bank;
    private String branch;
    private String id_no;
    private String driver_license;
    private String verify_status;
    private String invite_status;
    private String invite_code;
    /**
     * Both counts default to 0 when never set, so a user with no limit data reads as limit 0 with
     * 0 invites used.
     */
    private int invite_times;//已邀请次数
    private int invite_limit;//邀请限制最大次数
    /**
     * Defaults to 0.0 when never set; the code does not show whether it is a fraction or a whole
     * percentage.
     */
    private double percent;//车主邀请人获得租金百分比
    /**
     * Rental counts are Strings, unlike pay_count and invite_times, so numeric use needs parsing.
     */
    private String rent_times;
    private String rented_times;
    /**
     * For example, discount 0.9 turns 1000 into 900; a discount never set stays 0.0, which the
     * formula would turn into 0.
     */
    private double discount;//车主租客时判断是否有打折  1000(current_pay_money)*discount=需要支付的租金
    private String user_from;//车主来源
    /**
     * pay_count is an int and pay_total a double, both 0 when unset.
     */
    private int pay_count;
    private double pay_total;

    /**
     * token is held as a plain String with no expiry or validity state in this class.
     */
    private String token;

    /**
     * box_fee shares its name with Car's field but is a separate value on the user.
     */
    private String box_fee;
    private String deposite_reduce;

    private String signature;

    private String portrait;

    // 我的钱包, 用户账户余额
    private double balance_freezed; // 冻结资金
    private double balance_available; // 可用资金
    private double balance_credit; // 信用额度

    /**
     * Returns "" for null so callers can show or compare the phone without a null check.
     */
    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getComp_mail() {
        return comp_mail;
    }

    public void setComp_mail(String comp_mail) {
        this.comp_mail = comp_mail;
    }

    public String getWx_id() {
        return wx_id;
    }

    public void setWx_id(String wx_id) {
        this.wx_id = wx_id;
    }

    public String getStu_ind() {
        return stu_ind;
    }

    public void setStu_ind(String stu_ind) {
        this.stu_ind = stu_ind;
    }

    public String getHome_address() {
        return home_address;
    }

    public void setHome_address(String home_address) {
        this.home_address = home_address;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getSend_code_ind() {
        return send_code_ind;
    }

    public void setSend_code_ind(String send_code_ind) {
        this.send_code_ind = send_code_ind;
    }

    public String getEmergency() {
        return emergency;
    }

    public void setEmergency(String emergency) {
        this.emergency = emergency;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_no() {
        return id_no;
    }

    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    /**
     * A null sex becomes "", which matches none of the gender constants.
     */
    public String getSex() {
        return sex == null ? "" : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Age is kept as a String and returned as "" when null, with no numeric check.
     */
    public String getAge() {
        return age == null ? "" : age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getDrive_age() {
        return drive_age;
    }

    public void setDrive_age(String drive_age) {
        this.drive_age = drive_age;
    }

    public String getJoin_time() {
        return join_time;
    }

    public void setJoin_time(String join_time) {
        this.join_time = join_time;
    }

    public String getDriver_license() {
        return driver_license;
    }

    public void setDriver_license(String driver_license) {
        this.driver_license = driver_license;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getVerify_status() {
        return verify_status;
    }

    public void setVerify_status(String verify_status) {
        this.verify_status = verify_status;
    }

    /**
     * Returns the raw code, possibly null; the private invite constants are not applied here.
     */
    public String getInvite_status() {
        return invite_status;
    }

    public void setInvite_status(String invite_status) {
        this.invite_status = invite_status;
    }

    /**
     * Balance getters return 0.0 when the value was never set, the default for a double field.
     */
    public double getBalance_freezed() {
        return balance_freezed;
    }

    public void setBalance_freezed(double balance_freezed) {
        this.balance_freezed = balance_freezed;
    }

    public double getBalance_available() {
        return balance_available;
    }

    public void setBalance_available(double balance_available) {
        this.balance_available = balance_available;
    }

    public double getBalance_credit() {
        return balance_credit;
    }

    public void setBalance_credit(double balance_credit) {
        this.balance_credit = balance_credit;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * One of the four getters that swap null for ""; last_name has no such guard.
     */
    public String getReal_name() {
        return real_name == null ? "" : real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBank_card() {
        return bank_card;
    }

    public void setBank_card(String bank_card) {
        this.bank_card = bank_card;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getDeposite_reduce() {
        return deposite_reduce;
    }

    public void setDeposite_reduce(String deposite_reduce) {
        this.deposite_reduce = deposite_reduce;
    }

    public String getBox_fee() {
        return box_fee;
    }

    public void setBox_fee(String box_fee) {
        this.box_fee = box_fee;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public int getInvite_limit() {
        return invite_limit;
    }

    public void setInvite_limit(int invite_limit) {
        this.invite_limit = invite_limit;
    }

    public int getInvite_times() {
        return invite_times;
    }

    public void setInvite_times(int invite_times) {
        this.invite_times = invite_times;
    }

    public String getRent_times() {
        return rent_times;
    }

    public void setRent_times(String rent_times) {
        this.rent_times = rent_times;
    }

    public String getRented_times() {
        return rented_times;
    }

    public void setRented_times(String rented_times) {
        this.rented_times = rented_times;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getUser_from() {
        return user_from;
    }

    public void setUser_from(String user_from) {
        this.user_from = user_from;
    }

    public int getPay_count() {
        return pay_count;
    }

    public void setPay_count(int pay_count) {
        this.pay_count = pay_count;
    }

    public double getPay_total() {
        return pay_total;
    }

    public void setPay_total(double pay_total) {
        this.pay_total = pay_total;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Adds balance_freezed, balance_available and balance_credit, so credit counts toward the
     * total; for example 100.0 + 50.5 + 200.0 gives 350.5. Because these are double sums, results
     * can carry binary rounding, such as 0.1 + 0.2 giving 0.30000000000000004.
     */
    public double getBalanceTotal() {
        return balance_freezed + balance_available + balance_credit;
    }

}
