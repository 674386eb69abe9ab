package com.fenvatia.android.vo;

/**
 * 身份证识别结果：recogStatus为1时识别成功，type为"正面"或"反面"
 */
public class IDCard {
    private int recogStatus;
    private String type;
    // 正面
    private String name;
    private String sex;
    private String nation;
    private String birthday;
    private String address;
    private String cardNo;
    // 反面
    private String authority;
    private String period;

    public int getRecogStatus() {
        return recogStatus;
    }

    public void setRecogStatus(int recogStatus) {
        this.recogStatus = recogStatus;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
