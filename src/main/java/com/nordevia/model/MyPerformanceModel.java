/*
 * Carries a month income figure and a driver income figure, both as strings, plus a list of income
 * detail rows.
 */
package com.nordevia.model;

import java.util.ArrayList;
import java.util.List;

public class MyPerformanceModel {
    private String toMonthIncome;
    private String dricverIncome;
    /**
     * Starts as an empty list, so getIncomeInfos is non-null unless setIncomeInfos receives null.
     */
    private List<MyIncomeDetail> IncomeInfos=new ArrayList<>();

    public String getToMonthIncome() {
        return toMonthIncome;
    }

    public void setToMonthIncome(String toMonthIncome) {
        this.toMonthIncome = toMonthIncome;
    }

    public String getDricverIncome() {
        return dricverIncome;
    }

    public void setDricverIncome(String dricverIncome) {
        this.dricverIncome = dricverIncome;
    }

    public List<MyIncomeDetail> getIncomeInfos() {
        return IncomeInfos;
    }

    public void setIncomeInfos(List<MyIncomeDetail> incomeInfos) {
        IncomeInfos = incomeInfos;
    }
}
