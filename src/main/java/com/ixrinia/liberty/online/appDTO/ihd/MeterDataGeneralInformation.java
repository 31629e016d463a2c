/*
 * Carries the general information block of a meter and turns it into display values. Hex-encoded
 * text fields are decoded with HexUtils.hexStringToAscii, load limits are divided by
 * Load_Limit_PARAM_DIVIDER, and the date uses Utils.formatDateTime, each giving "--" when the
 * source is absent. getEventList unpacks the event_information byte array into bit numbers, maps
 * them to Enums.Event values and keeps only the events listed in its switch. The remaining getters
 * and setters pass their values through unchanged.
 */
package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class MeterDataGeneralInformation {
    private Date meter_date_time;
    private String meter_sr_no;
    private String current_tariff_name;
    private Integer current_tariff_identifier;
    private SupplySource supplySource;
    private TariffType tariff_type;
    /**
     * Event bit field. getEventList reads it with the last byte holding bits 0 to 7, the byte
     * before it bits 8 to 15, and so on.
     */
    private byte[] event_information;

    public Double general_tariff_identifier;

    public static final String loadUnit = "kW or KVA";
    public static final Integer Load_Limit_PARAM_DIVIDER = 1000;
    private Double mains_maximum_load_limit;
    private Double auxiliary_maximum_load_limit;
    private Integer reduced_supply_load_start_time;
    private Integer reduced_supply_load_end_time;
    private Double mains_reduced_supply_load_limit;
    private Double auxiliary_reduced_supply_load_limit;

    public Double engineering_token_sequence_number;
    public Integer paymentmode;
    public Double vend_token_sequence_number;
    public Double tax_tariff_identifier;
    public Integer supply_source;

    public Short version;
    public String timestamp;



    public String getMeter_date_time(){
        return meter_date_time != null ? Utils.formatDateTime(meter_date_time) : "--";
    }

    public String getCurrent_tariff_identifier() {
        return current_tariff_identifier != null ? Integer.toString(current_tariff_identifier) : "--";
    }

    public String getCurrent_tariff_name() {
        // The stored name is a hex string. Only a non-empty value is decoded to ASCII, so an empty
        // string shows as "--".
        return current_tariff_name != null && !current_tariff_name.isEmpty() ? HexUtils.hexStringToAscii(current_tariff_name): "--";
    }

    public String getMeter_sr_no() {
        return meter_sr_no != null && !meter_sr_no.isEmpty() ? HexUtils.hexStringToAscii(meter_sr_no): "--";
    }


    public String getMeter_date_time(String formatterString) {
        return meter_date_time != null ? Utils.formatDateTime(meter_date_time, formatterString) : "--";
    }

    public List<Enums.Event> getEventList(){

        // A null byte array returns null, while an array with no applicable set bits returns an
        // empty list, so callers must handle both.
        if(event_information != null){
            List<Enums.Event> events = new ArrayList<>();
            List<Integer> eventBitNumbers = new ArrayList<>();
            // Counts on across bytes without resetting, giving each bit one number across the
            // whole array.
            int i =0 ;          //Total bitnumber of meter events

            // Walking from the last byte and from bit 0 upward numbers the bits from the least
            // significant end. For {0x01, 0x80}, bit 7 of 0x80 gives 7 and bit 0 of 0x01 gives 8,
            // so eventBitNumbers is [7, 8].
            for (int byteno = event_information.length-1; byteno >=0 ; byteno--) {
                byte thisbyte = event_information[byteno];
                for (int bitno = 0; bitno < 8; bitno++) {
                    boolean bitvalue = (thisbyte&(1<<bitno)) != 0;
                    if(bitvalue)
                        eventBitNumbers.add(i);
                    i++;
                }
            }

            if(eventBitNumbers.size()>0) {
                for (int event_bit_num : eventBitNumbers) {
                    Enums.Event event;
                    // Any bit number greater than the value of Reserved collapses to Reserved.
                    // Reserved is not a case in the switch below, so such bits never reach the
                    // result.
                    if (event_bit_num > Enums.Event.Reserved.getValue()) {
                        event = Enums.Event.Reserved;
                    } else event = Enums.Event.valueOf(event_bit_num);

                    // Every decoded bit is logged before filtering, including ones that are then
                    // dropped.
                    Timber.i("Event Bit number is: %s", event_bit_num);
                    Timber.i("Event name is :%s", event);

                // Filtering only those events which are applicable for the IHD
                    switch (event) {

                        // Only the events listed here are added; any other value falls through the
                        // switch, which has no default, and is skipped. The order of the result
                        // follows bit number, not the order of this list.
                        case Voltage_Missing:
                        case Low_Power_Factor:
                        case High_Load_on_any_phase:
                        case Over_load_on_any_phase:
                        case Over_Current_on_any_phase:
                        case Invalid_Voltage:
                        case Earth_Load_on_any_phase:
                        case Current_Reverse_on_any_phase:
                        case High_Current_on_any_phase:
                        case Cover_Open:
                        case Reconnect:
                        case Balance_Emergency:
                        case Balance_Nil:
                        case Switch_Weld:
                        case Abnormal_Event:
                        case ARM:
                        case Magnet_Interference:
                        case Switch_Fail:
                        case Auxiliary_Over_Load_on_any_phase:
                        case Auxiliary_High_Load:
                        case Days_Left:
                        case Auxiliary_Supply_On:
                        case Neutral_Disturb_on_any_phase:
                        case High_Voltage__on_any_phase:
                        case Low_Voltage_on_any_phase:
                        case Balance_Low:

                            events.add(event);
                            break;
                    }
                }
            }

            return events;
        } else return null;
    }

    public String getAuxiliary_maximum_load_limit() {
        // Divides by 1000 in double and prints without an exponent, so 2500.0 gives "2.5" and
        // 15000000.0 gives "15000.0".
        return auxiliary_maximum_load_limit != null ? BigDecimal.valueOf((double)auxiliary_maximum_load_limit / (double) Load_Limit_PARAM_DIVIDER).toPlainString(): "--";
    }

    public String getAuxiliary_reduced_supply_load_limit() {
        // Uses Double.toString instead of toPlainString, so the text can differ from the
        // maximum-limit getters. Results of 10 to the 7th or more, or below 0.001, come out in
        // exponent form; for example, 0.5 divided by 1000 gives "5.0E-4".
        return auxiliary_reduced_supply_load_limit != null ?  Double.valueOf(((double)auxiliary_reduced_supply_load_limit/ (double) Load_Limit_PARAM_DIVIDER)).toString(): "--";
    }

    public Double getEngineering_token_sequence_number() {
        return engineering_token_sequence_number;
    }

    public Double getGeneral_tariff_identifier() {
        return general_tariff_identifier;
    }

    public String getMains_maximum_load_limit() {
        return mains_maximum_load_limit != null ? BigDecimal.valueOf((double)mains_maximum_load_limit / (double) Load_Limit_PARAM_DIVIDER).toPlainString(): "--";
    }

    public String getMains_reduced_supply_load_limit() {
        // Uses the same Double.toString formatting as getAuxiliary_reduced_supply_load_limit.
        return mains_reduced_supply_load_limit != null ? Double.valueOf(((double)mains_reduced_supply_load_limit / (double) Load_Limit_PARAM_DIVIDER)).toString() : "--";
    }

    public Integer getPaymentmode() {
        return paymentmode;
    }

    public Integer getReduced_supply_load_end_time() {
        // Start and end times are returned raw as Integers, possibly null, with no formatting or
        // division.
        return reduced_supply_load_end_time;
    }

    public Integer getReduced_supply_load_start_time() {
        return reduced_supply_load_start_time;
    }

    public String getSupplySource() {
        // Returns the enum's toString text for supplySource, a separate field from the Integer
        // supply_source returned by getSupply_source.
        return supplySource != null ? supplySource.toString() : "--";
    }

    public Integer getSupply_source() {
        return supply_source;
    }

    public TariffType getTariff_type() {
        return tariff_type;
    }

    public Double getTax_tariff_identifier() {
        return tax_tariff_identifier;
    }

    public Double getVend_token_sequence_number() {
        return vend_token_sequence_number;
    }

    public void setAuxiliary_maximum_load_limit(Double auxiliary_maximum_load_limit) {
        this.auxiliary_maximum_load_limit = auxiliary_maximum_load_limit;
    }

    public void setAuxiliary_reduced_supply_load_limit(Double auxiliary_reduced_supply_load_limit) {
        this.auxiliary_reduced_supply_load_limit = auxiliary_reduced_supply_load_limit;
    }

    public void setEngineering_token_sequence_number(Double engineering_token_sequence_number) {
        this.engineering_token_sequence_number = engineering_token_sequence_number;
    }

    public void setGeneral_tariff_identifier(Double general_tariff_identifier) {
        this.general_tariff_identifier = general_tariff_identifier;
    }

    public void setMains_maximum_load_limit(Double mains_maximum_load_limit) {
        this.mains_maximum_load_limit = mains_maximum_load_limit;
    }

    public void setMains_reduced_supply_load_limit(Double mains_reduced_supply_load_limit) {
        this.mains_reduced_supply_load_limit = mains_reduced_supply_load_limit;
    }

    public void setPaymentmode(Integer paymentmode) {
        this.paymentmode = paymentmode;
    }

    public void setReduced_supply_load_end_time(Integer reduced_supply_load_end_time) {
        this.reduced_supply_load_end_time = reduced_supply_load_end_time;
    }

    public void setReduced_supply_load_start_time(Integer reduced_supply_load_start_time) {
        this.reduced_supply_load_start_time = reduced_supply_load_start_time;
    }

    public void setSupply_source(Integer supply_source) {
        this.supply_source = supply_source;
    }

    public void setTax_tariff_identifier(Double tax_tariff_identifier) {
        this.tax_tariff_identifier = tax_tariff_identifier;
    }

    public void setVend_token_sequence_number(Double vend_token_sequence_number) {
        this.vend_token_sequence_number = vend_token_sequence_number;
    }
}
