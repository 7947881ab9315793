/*
 * Serializable bean for one account record: id, amount, date, description, a numeric type and a
 * display text for that type.
 */
package com.raldara.tytw.domain.mine;

import java.io.Serializable;

/**
 * 账户记录
 */
public class MoneyTotal implements Serializable {

    private long id;
    private double amount;
    /**
     * A boxed Long, so a record without a date stays null while id defaults to 0. Unboxing it
     * needs a null check first.
     */
    private Long date;
    private String description;
    /**
     * type and typeDisplay are set separately, so nothing here keeps the text consistent with the
     * number.
     */
    private int type;
    private String typeDisplay;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeDisplay() {
        return typeDisplay;
    }

    public void setTypeDisplay(String typeDisplay) {
        this.typeDisplay = typeDisplay;
    }
}
