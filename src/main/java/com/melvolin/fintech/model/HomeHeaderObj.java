/*
 * Immutable holder for five strings set once by the constructor and read back through getters,
 * with no parsing, formatting or null checks.
 */
package com.melvolin.fintech.model;

/**
 * Summary row at the top of the home list: the month and its commission, bonus and transactions.
 */
public class HomeHeaderObj extends BaseModel
{
    private final String date;
    private final String commission;
    private final String bonus;
    private final String transaction;
    private final String totalTransaction;

    /**
     * The last two arguments are both strings, so swapping them swaps transaction and
     * totalTransaction silently.
     */
    public HomeHeaderObj(String date, String commission, String bonus, String transaction, String totalTransaction) {
        this.date = date;
        this.commission = commission;
        this.bonus = bonus;
        this.transaction = transaction;
        this.totalTransaction = totalTransaction;
    }

    public String getDate() {
        return date;
    }

    public String getCommission() {
        return commission;
    }

    public String getBonus() {
        return bonus;
    }

    public String getTransaction() {
        return transaction;
    }

    public String getTotalTransaction() {
        return totalTransaction;
    }
}
