/*
 * Holds the meter's general status as decoded. This covers its clock, the active and general
 * tariff identifiers, the token sequence counters, supply source and payment mode, and the normal
 * and reduced-supply load limits with the reduced-supply time window.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto;

import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1;

import org.joda.time.DateTime;

public class MeterDataGeneralInformationOut extends DlmsOut {
    public Short version = null;

    public DateTime meter_date_time = null;
    public Integer current_tariff_identifier = null;

    public String current_tariff_name;
    public DataEnums1.TariffType tariff_type = null;
    public Integer vend_token_sequence_number = null;
    public Integer engineering_token_sequence_number = null;
    public Integer general_tariff_identifier = null;
    public Integer tax_tariff_identifier = null;
    public DataEnums1.SupplySource supply_source = null;
    public DataEnums1.PaymentModeGenralInfo paymentmode = null;
    public Integer mains_maximum_load_limit = null;
    public Integer auxiliary_maximum_load_limit = null;
    public Integer mains_reduced_supply_load_limit = null;
    public Integer auxiliary_reduced_supply_load_limit = null;
    /**
     * Byte is signed, so a stored start or end value above 127 reads back as negative unless it is
     * converted with Byte.toUnsignedInt.
     */
    public Byte reduced_supply_load_start_time = null;
    public Byte reduced_supply_load_end_time = null;
    public String meter_sr_no;
    /**
     * Left as raw bytes, with no decoding in this type.
     */
    public byte[] event_information;
}
