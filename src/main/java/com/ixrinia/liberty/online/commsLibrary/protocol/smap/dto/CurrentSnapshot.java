package com.ixrinia.liberty.online.commsLibrary.protocol.smap.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.Date;
import java.util.Locale;

/**
 * The current-state section of a FAV session. daysLeft is unsigned: 0xFF means no estimate and
 * 0xFE more days than the byte counts; money fields are already scaled by the trailing digit and
 * an absent average cost stays 0.
 */
public class CurrentSnapshot extends DiagnosticFlags {
    private static final String NO_DATA = "No data";
    private static final int DAYS_LEFT_NO_DATA = 0xFF;
    private static final int DAYS_LEFT_ABOVE_LIMIT = 0xFE;

    public Date dateTime;
    public byte volumeScalingFactor;
    public double cumulativeVolume;
    public int currencyCode;
    public byte accountTrailingDigit;
    public double meterBalance;
    public double emergencyCreditLimit;
    public double billAmountSinceLastBilling;
    public double averageCostPerDay;
    public byte daysLeft;
    public int estimatedRemainingBatteryDays;
    public double costOfPreviousDayConsumption;
    public Double costOfLast7DayConsumption;

    /**
     * Not_Applicable for a meter without account status, No_Data without an estimate, No_Money
     * when the balance is used up, then by the days left.
     */
    public ApiEnums.DaysLeftIndicator GetDaysLeftIndicator() {
        // Masked because Java bytes are signed: a stored -1 reads as 0xFF.
        int days = daysLeft & 0xFF;
        // Order matters: the no-estimate marker beats the balance check, so an empty meter without
        // an estimate shows No_Data.
        if (GetAccountStatus() == CommonEnum.AccountStatus.NA)
            return ApiEnums.DaysLeftIndicator.Not_Applicable;
        if (days == DAYS_LEFT_NO_DATA)
            return ApiEnums.DaysLeftIndicator.No_Data;
        if (meterBalance <= 0)
            return ApiEnums.DaysLeftIndicator.No_Money;
        if (days == 0)
            return ApiEnums.DaysLeftIndicator.Less_Than_One_Day_Left;
        if (days == DAYS_LEFT_ABOVE_LIMIT)
            return ApiEnums.DaysLeftIndicator.DaysLeft_Above_Limit;
        return ApiEnums.DaysLeftIndicator.Limited_Days_Left;
    }

    public int GetLimitedDaysLeftCount() {
        return daysLeft & 0xFF;
    }

    public String GetDaysLeftForDisplay() {
        switch (GetDaysLeftIndicator()) {
            case No_Money:
                return "0";
            case Less_Than_One_Day_Left:
                return "< 1";
            case Limited_Days_Left:
                return String.valueOf(GetLimitedDaysLeftCount());
            case DaysLeft_Above_Limit:
                // Shows "> 253", the largest count below the limit marker.
                return "> " + (DAYS_LEFT_ABOVE_LIMIT - 1);
            default:
                return NO_DATA;
        }
    }

    public String GetAverageCostPerDay() {
        // 0 counts as absent, so a true zero cost also shows No data.
        if (averageCostPerDay == 0)
            return NO_DATA;
        // Locale.US keeps a dot as decimal separator: 3.5 gives "3.50".
        return String.format(Locale.US, "%.2f", averageCostPerDay);
    }
}
