/*
 * Holds accounting consumption costs: a billing cost history, plus totals for today, yesterday,
 * the last seven days and the current month.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

class AccountingEnergyConsumptionData {

    private Short version;
    private Long[] billing_cost_history;
    private Long today_consumption_cost;
    private Long yesterday_consumption_cost;
    private Long last_7_days_consumption_cost;
    private Long this_month_consumption_cost;
}
