/*
 * Holds one installer's supplier setup: endpoint, supplier names and formats, currency symbols,
 * logo, service point captions and login state, plus helpers that derive display values from these
 * fields. getDefaultDisplayCurrencySymbol and getVendDisplayCurrencySymbol read a currency mode
 * number from supplierCurrencyInfoDTO and pass it to getCurrencySymbol, which picks the low or
 * high symbol. When that setting is missing, or the lookup throws, they fall back to the high
 * symbol. getRefundPaymentModeList parses a comma-separated list of codes into payment modes, and
 * getServicePointCaption picks a caption for each supply type.
 */
package com.ixrinia.liberty.online.appDTO;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class InstallerAppDTO {

    public String apiUrl;
    public long appRequestId;
    public String supplierName;
    public String supplierDateFormat;
    public String supplierDateTimeFormat;
    public SupplierCurrencyInfoDTO supplierCurrencyInfoDTO;
    public String lowCurrencySymbol;
    public String lowCurrencyDescription;
    public String highCurrencySymbol;
    public String highCurrencyDescription;
    public byte[] logoBytes;
    public ApiEnums.SupportedSupply supportedSupply;
    public String installerName;
    public String userId;
    public String phoneNo;
    public Date lastStatusCheckDate;
    public boolean isAccountExpired;
    public String crypticSessionPassword;
    public String menuCsv;
    public String supplierSupportEmail;
    public String supplierHelpLineNo;

    public String currencyMultiplier;
    public String displayPhoneNo;

    public String electricityKNoCaption;
    public String gasKNoCaption;
    public String heatKNoCaption;
    public String supplierShortCode;
    public String SupportedRefundPaymentModeCsv;
    public long appRegistrationId;

    public boolean isDefault;

    /**
     * Returns null when the CSV is null or empty, and otherwise a list that may be empty. For
     * example, "1,,x,2" skips the empty item and the unparsable "x", then passes 1 and 2 to
     * TransactionPaymentMode.valueOf and adds whatever it returns.
     */
    public List<ApiEnums.TransactionPaymentMode> getRefundPaymentModeList() {
        if (!Shared.isNullOrEmpty(SupportedRefundPaymentModeCsv)) {
            List<ApiEnums.TransactionPaymentMode> list = new ArrayList<>();
            List<String> resultList = Lists.newArrayList(Splitter.on(",").split(SupportedRefundPaymentModeCsv));
            for (String item : resultList) {
                try {
                    // An item that fails to parse as an integer, or whose lookup throws, is
                    // dropped by the empty catch below, and the loop moves on to the next item.
                    if (!Shared.isNullOrEmpty(item))
                        list.add(ApiEnums.TransactionPaymentMode.valueOf(Integer.parseInt(item)));
                } catch (Exception ignored) {
                }
            }
            return list;
        }
        return null;
    }

    /**
     * True only when a check date is stored and DateUtil judges it to fall on today; a null date
     * yields false rather than throwing.
     */
    public boolean isStatusCheckedToday() {
        return lastStatusCheckDate != null && DateUtil.isToday(lastStatusCheckDate);
    }

    /**
     * Returns the symbol for general display: the one chosen by the Default currency mode when it
     * is set, otherwise the high currency symbol.
     */
    public String getDefaultDisplayCurrencySymbol() {
        try {
            // Default holds a CurrencyMode number. An exception from the lookup or from
            // getCurrencySymbol lands in the catch, which logs it and still returns the high
            // symbol.
            if (supplierCurrencyInfoDTO != null && supplierCurrencyInfoDTO.Default != null)
                return getCurrencySymbol(ApiEnums.CurrencyMode.valueOf(supplierCurrencyInfoDTO.Default.intValue()));
            else
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(highCurrencySymbol);
        } catch (Exception ex) {
            Timber.e(ex);
            return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(highCurrencySymbol);
        }
    }

    /**
     * Works like the default symbol but is driven by the Vend mode, so vend amounts can use a
     * different currency mode than the default.
     */
    public String getVendDisplayCurrencySymbol() {
        try {
            if (supplierCurrencyInfoDTO != null && supplierCurrencyInfoDTO.Vend != null)
                return getCurrencySymbol(ApiEnums.CurrencyMode.valueOf(supplierCurrencyInfoDTO.Vend.intValue()));
            else
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(highCurrencySymbol);
        } catch (Exception ex) {
            Timber.e(ex);
            return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(highCurrencySymbol);
        }
    }

    /**
     * Converts the chosen stored symbol through Shared. Every mode other than LowerCurrency gets
     * the high symbol. A null mode makes the switch throw, and the callers' catch turns that into
     * the high symbol.
     */
    private String getCurrencySymbol(ApiEnums.CurrencyMode currencyMode) {
        switch (currencyMode) {
            case LowerCurrency:
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(lowCurrencySymbol);
            case HigherCurrency:
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(highCurrencySymbol);
            default:
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(highCurrencySymbol);
        }
    }

    /**
     * Returns the stored caption for the given supply type's service point number, or an empty
     * string for any other type. A null type makes the switch throw.
     */
    public String getServicePointCaption(ApiEnums.SupplyType supplyType) {
        switch (supplyType) {
            case Electricity:
                return electricityKNoCaption;
            case Gas:
                return gasKNoCaption;
            case Heat:
                return heatKNoCaption;
            default:
                return "";
        }
    }
}
