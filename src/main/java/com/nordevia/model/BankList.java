/*
 * Read-only holder for one bank card: its autoId, owner name, bank, city, address and card number.
 * It has getters and no setters.
 */
package com.nordevia.model;

/**
 * 司机的一张银行卡（selectDriverBackCards 返回的列表中的一项）
 */
public class BankList {
    private String autoId;
    private String cardOwnerName;
    private String bankName;
    private String bankCity;
    private String bankAddress;
    private String backcardNumber;

    public String getAutoId() {
        return autoId;
    }

    public String getCardOwnerName() {
        return cardOwnerName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCity() {
        return bankCity;
    }

    public String getBankAddress() {
        return bankAddress;
    }

    public String getBackcardNumber() {
        return backcardNumber;
    }
}
