/*
 * Holds one consumer session: meter, supplier, currency, menu and connection details, plus helpers
 * that pick currency symbols and parse CSV fields. getCurrencyFor routes each amount type to the
 * supplier default mode, the supplier vend mode or the meter account currency, and each route
 * falls back to the high currency symbol when its source is missing. Every symbol returned passes
 * through Shared.convertCurrencySymbolToUniversalSymbolicRepresentation. Fields such as isDefault,
 * menuCsv, supplyType and bluetoothProtocol are read and set by AppUserDTO's session and menu
 * methods.
 */
package com.ixrinia.liberty.online.appDTO;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.ixrinia.liberty.online.appDTO.ihd.AppVendAmountInfoDTO;
import com.ixrinia.liberty.online.appDTO.ihd.MeterDataRes;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.utils.DateUtil;
import com.ixrinia.liberty.online.webAPI.dto.MobileSupplierCaptions;
import com.ixrinia.liberty.online.webAPI.dto.MobileWebHostSecrets;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ConsumerAppDTO {

    public String consumerName;
    /**
     * Key that AppUserDTO's session, menu and URL lookups match on.
     */
    public long appRegistrationId;
    public long appRequestId;
    public String meterNo;
    public String encryptedBleKey;
    public ApiEnums.MeterProtocol meterProtocol;
    public Enums.AppUserType appUserType;
    public String supplierHelpLineNo;
    public String supplierSupportEmail;
    public String connectionName;
    /**
     * getSpecificAppMenu in AppUserDTO keeps IHD menus only when this is DLMS.
     */
    public ApiEnums.BluetoothProtocol bluetoothProtocol;
    public String supplierName;
    /**
     * AppUserDTO's default getter picks the first session with this set and sets it on element 0
     * when none has it.
     */
    public boolean isDefault;
    public boolean isConsumerEnabled;
    public String paymentGatewayDetails;
    public MobileSupplierCaptions captions;
    /**
     * Converted with ApiEnums.SupplyType.valueOf in AppUserDTO, so it must hold a value that
     * valueOf accepts.
     */
    public String supplyType;

    /**
     * Read by getMeterCurrency and by AppUserDTO.getAppVersion.
     */
    public MeterDataRes meterData;

    /**
     * Fallback symbol for every currency route when its own source is missing or fails.
     */
    public String highCurrencySymbol;
    public String lowCurrencySymbol;
    public String currencyMultiplier;

    public String highCurrencyDescription;
    public String lowCurrencyDescription;

    /**
     * Its Default and Vend codes choose between the low and high symbols.
     */
    public SupplierCurrencyInfoDTO supplierCurrencyInfoDTO;
    public String servicePointNumber;
    public String apiUrl;
    /**
     * Null means the status has never been checked.
     */
    public Date lastStatusCheckDate;
    /**
     * Comma-separated integer codes parsed by getRefundPaymentModeList.
     */
    public String SupportedRefundPaymentModeCsv;
    /**
     * Comma-separated menu ids that AppUserDTO filters into permitted menus.
     */
    public String menuCsv;

    public AppVendAmountInfoDTO appVendAmountInfoDTO;
    public String supplierShortCode;
    public boolean runAlertService;
    public String crypticSessionPassword;
    public List<String> supplyTypeList;
    public String servicePointDescription;

    public Date tempConnectionEndDateTime;

    public ApiEnums.ConnectionStatus connectionStatus;
    public ApiEnums.ConnectionMode connectionMode;
    public String lastAccountBalance;
    public String lastAccountBalanceUpdatedOn;
    public String emailId;
    public String displayPhoneNo;
    public String phoneNo;
    public int isDGSupport;
    public byte[] logoBytes;

    public MobileWebHostSecrets mobileWebHostSecrets;

    public String supplierDateFormat;
    public String supplierDateTimeFormat;


    public MobileSupplierCaptions getCaptions() {
        return captions;
    }

    public void setCaptions(MobileSupplierCaptions captions) {
        this.captions = captions;
    }

    public MobileWebHostSecrets getMobileWebHostSecrets() {
        return mobileWebHostSecrets;
    }

    public void setMobileWebHostSecretInfo(MobileWebHostSecrets mobileWebHostSecrets) {
        this.mobileWebHostSecrets = mobileWebHostSecrets;
    }

    /**
     * For example, VendUtrn with a Vend code for LowerCurrency yields the converted low symbol;
     * types not listed get the high symbol.
     */
    public String getCurrencyFor(Enums.AmountType amountType) {
        String ret = "";
        switch (amountType) {

            case MaxCreditLimit:
            case DebtDeduction:
            case Default:
                ret = getDefaultDisplayCurrencySymbol();
                break;
            case FreeVendAmount:
            case VendUtrn:
                ret = getVendDisplayCurrencySymbol();
                break;
            case MeterBalance:
                ret = getMeterCurrency();
                break;
            default:
                ret = getCurrencySymbol(ApiEnums.CurrencyMode.HigherCurrency);
                break;
        }
        return ret;
    }

    /**
     * Only LowerCurrency selects the low symbol; HigherCurrency and every other mode fall through
     * to the high one.
     */
    private String getCurrencySymbol(ApiEnums.CurrencyMode currencyMode){
        switch (currencyMode) {

            case LowerCurrency:
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(lowCurrencySymbol);
            case HigherCurrency:
            default:
                return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(highCurrencySymbol);
        }
    }

    /**
     * Turns the supplier Default code into a currency mode; a missing DTO or code gives the high
     * symbol, as does any exception, which is logged first.
     */
    private String getDefaultDisplayCurrencySymbol() {
        String result;
        try {
            if (this.supplierCurrencyInfoDTO != null && this.supplierCurrencyInfoDTO.Default != null) {
                return getCurrencySymbol(ApiEnums.CurrencyMode.valueOf(this.supplierCurrencyInfoDTO.Default));
            } else {
                result = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
            }
        } catch (Exception ex) {
            Timber.e(ex);
            result = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
        }
        return result;
    }

    /**
     * Same as getDefaultDisplayCurrencySymbol but driven by the Vend code.
     */
    private String getVendDisplayCurrencySymbol() {
        String result;
        try {
            if (this.supplierCurrencyInfoDTO != null && this.supplierCurrencyInfoDTO.Vend != null) {
                return getCurrencySymbol(ApiEnums.CurrencyMode.valueOf(this.supplierCurrencyInfoDTO.Vend));

            } else {
                result = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
            }
        } catch (Exception ex) {
            Timber.e(ex);
            result = Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
        }
        return result;
    }

    /**
     * Returns the raw Vend code, which is null when currency info is absent.
     */
    public Integer getVendCurrencyMode(){
        if(this.supplierCurrencyInfoDTO!=null){
            return this.supplierCurrencyInfoDTO.Vend;
        }
        return null;
    }

    /**
     * Uses the meter's account currency only when meterData and AccountInformation exist and the
     * value is not "--".
     */
    private String getMeterCurrency() {
        if (this.meterData != null && this.meterData.AccountInformation != null && !meterData.AccountInformation.getAccount_currency().equalsIgnoreCase("--")) {
            return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.meterData.AccountInformation.getAccount_currency());
        } else {
            return Shared.convertCurrencySymbolToUniversalSymbolicRepresentation(this.highCurrencySymbol);
        }
    }

    /**
     * True when no check is recorded or the last check falls on a day other than today, as
     * DateUtil.isToday decides.
     */
    public boolean isStatusNotCheckedToday(){
        return lastStatusCheckDate==null || !DateUtil.isToday(lastStatusCheckDate);
    }

    /**
     * Returns null for a null or empty csv, otherwise the parsed modes in order; for "1,,x,3" the
     * blank is skipped and "x" fails parseInt and is dropped silently.
     */
    public List<ApiEnums.TransactionPaymentMode> getRefundPaymentModeList(){

        if(!Shared.isNullOrEmpty(SupportedRefundPaymentModeCsv)){
            List<String> paymentMode = Lists.newArrayList(Splitter.on(",").split(SupportedRefundPaymentModeCsv));
            List<ApiEnums.TransactionPaymentMode> result = new ArrayList<>();
            for(String item : paymentMode){
                if(!Shared.isNullOrEmpty(item)){
                    try{
                        result.add(ApiEnums.TransactionPaymentMode.valueOf(Integer.parseInt(item)));
                    }catch (Exception ex){

                    }
                }
            }
            return result;
        }
       return null;
    }
}
