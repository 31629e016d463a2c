/*
 * Holds the cost, balance and days-left figures of a session; every field is boxed, so each is
 * null when missing and callers must check before doing arithmetic.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

/**
 * FavouriteSessionParameters DTO
 */
public class FavouriteSessionParameters {
    @Expose
    public Double Volume;
    @Expose
    public Double BillingAmount;
    @Expose
    public Integer DaysLeft;
    @Expose
    public ApiEnums.DaysLeftIndicator DaysLeftStatus;
    @Expose
    public Double AccountBalance;
    @Expose
    public Double PreviousDayConsumptionCost;
    @Expose
    public Double StandingCharges;
    @Expose
    public Double AverageCostPerDay;
    @Expose
    public Double ConsumptionCostOverPeriod;
    @Expose
    public Integer ConsumptionCostPeriodDays;
    @Expose
    public Double EmgCreditLimit;
    @Expose
    public Integer CurrencyCode;
}
