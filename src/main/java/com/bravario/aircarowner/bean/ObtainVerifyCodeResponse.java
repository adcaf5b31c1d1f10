/*
 * Holds the single valid_period int of the reply; it stays 0 when absent.
 */
package com.bravario.aircarowner.bean;

/**
 * 获取验证码返回的内容
 */
public class ObtainVerifyCodeResponse {
    private int valid_period;

    public int getValid_period() {
        return valid_period;
    }

    public void setValid_period(int valid_period) {
        this.valid_period = valid_period;
    }

}
