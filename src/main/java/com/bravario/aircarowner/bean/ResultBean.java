/*
 * Holds a result string, a reason and an error code; the checks compare result exactly, so
 * lowercase values or null make both isPass and isFail false.
 */
package com.bravario.aircarowner.bean;

public class ResultBean {
    
    public static final String ORDER_STATUS_ERROR = "12630001"; //订单状态错误
    public static final String RESULT_PASS = "PASS";
    public static final String RESULT_FAILED = "FAILED";

    private String result;
    private String reason;
    private String errcode;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }
    
    public boolean isPass() {
        return RESULT_PASS.equals(result);
    }
    
    public boolean isFail() {
        return RESULT_FAILED.equals(result);
    }
    
    /**
     * True only when the result is FAILED and errcode equals ORDER_STATUS_ERROR; a PASS result
     * never counts, whatever the code.
     */
    public boolean isOrderError() {
        return isFail() && ORDER_STATUS_ERROR.equals(errcode);
    }
}
