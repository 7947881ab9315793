/*
 * Serializable bean for a card or account record: bank, holder, identity and contact strings, plus
 * a numeric id and type, each with a plain getter and setter.
 */
package com.raldara.tytw.domain.mine;

import java.io.Serializable;

/**
 * 银行卡(或支付宝账户)
 */
public class BankCard implements Serializable {

    /**
     * Primitive, so it reads 0 until set, as type does. Java serialization writes all eight
     * fields, since none is transient.
     */
    private int id;
    /**
     * Each String field stays null until its setter runs.
     */
    private String bankName;
    private String accountName;
    private String cardNumber;
    private String identityNumber;
    private String phone;
    private String capcha;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCapcha() {
        return capcha;
    }

    public void setCapcha(String capcha) {
        this.capcha = capcha;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
