/*
 * Serializable bean combining an account's total and balance amounts with one page of its records.
 */
package com.raldara.tytw.domain.mine;

import com.raldara.tytw.domain.PagingList;

import java.io.Serializable;

/**
 * 账户金额及账户记录
 */
public class MoneyManager implements Serializable {

    /**
     * These are doubles, so amounts carry binary floating-point rounding; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double total;
    private double balance;
    /**
     * Null until set; each record in the page is a MoneyTotal.
     */
    private PagingList<MoneyTotal> records;

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public PagingList<MoneyTotal> getRecords() {
        return records;
    }

    public void setRecords(PagingList<MoneyTotal> records) {
        this.records = records;
    }
}
