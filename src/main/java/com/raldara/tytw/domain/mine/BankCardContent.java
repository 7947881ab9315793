/*
 * Serializable wrapper holding a list of BankCard objects in a single content field, read and
 * written through a plain getter and setter.
 */
package com.raldara.tytw.domain.mine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 银行列表内容
 */
public class BankCardContent implements Serializable {
    private ArrayList<BankCard> content;

    public ArrayList<BankCard> getContent() {
        return content;
    }

    public void setContent(ArrayList<BankCard> content) {
        this.content = content;
    }
}
