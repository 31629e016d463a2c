package com.ixrinia.liberty.online.commsLibrary.protocol.dlms;

import com.google.gson.Gson;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.Counter_Detail;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsGenOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsIn;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.DlmsOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.LastBillAuxiliaryData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.LastBillData;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountBalanceOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryAccountingEnergyConsumptionDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataAuxiliaryCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCostOfConsumptionInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataCounterInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataElectricalParametersOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataGeneralInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataHANDiagnosticInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataMeterGeneratedUTRNOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataOutstandingDebtOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataSupplySwitchInformationOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.MeterDataUTRNHistoryOut;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.UTRNInfo;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.VarValue;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.dto.Voltage_Parameters;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.DataType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums.SwitchStatus;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.AccountState;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.AccountingEnergyConsumptionUnit;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.AttrMeterDataClass;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.AuxiliaryAccountingEnergyConsumptionUnit;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.CounterType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.PaymentModeGenralInfo;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.PhysicalUnits;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.SupplySource;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums1.TariffType;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DlmsResult;

import timber.log.Timber;

/**
 * Provides functions to populate CoSEM classes and get-response data.
 */
public class Cosem {
    private byte[] pInBuf;
    private int pInBufIndex;


    /**
     * Decodes the get-response bytes in pInBuf, starting at pInBufIndex, into the output object
     * for the requested class and attribute. The caller must pass a dlmsOut of the exact subtype
     * that matches the attribute, or the cast in that branch throws. Decoding is strictly
     * sequential: every field moves the shared cursor, so fields must be read in the order the
     * meter sends them. Skipping or reordering one read shifts every later field onto the wrong
     * bytes. A tag mismatch returns encode_error at once and leaves the output partly filled and
     * the cursor in the middle of the data.
     */
    private DlmsResult ExtractGetData(DlmsIn dlmsIn, DlmsOut dlmsOut) {
        DlmsResult result = DlmsResult.Success;
        switch (dlmsIn.class_id) {
            case Profile_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Association_LN:
                result = DlmsResult.Not_Implemented;
                break;
            case Data_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Hdlc_setup_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Reg_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Clock_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Push_setup_class:
                result = DlmsResult.Not_Implemented;
                break;
            case MeterData_class:
                // A single holder is reused for every field. Each DecodeVarValue call replaces its
                // contents and advances pInBufIndex past the element it read.
                RefObjectDLMS<VarValue> varValue = new RefObjectDLMS<>(null);
                switch (AttrMeterDataClass.forValue(dlmsIn.AttributeId)) {
                    case logical_name:
                        MeterDataOut meterDataOut = (MeterDataOut) dlmsOut;
                        RefObjectDLMS<String> obisLCode = new RefObjectDLMS<>(null);
                        // The logical name is decoded as an OBIS code and stored even if decoding
                        // returns a failure result. That result is passed back to the caller.
                        result = DecodeObisCode(obisLCode);
                        meterDataOut.obisCode = obisLCode.argValue;
                        break;
                    case general_information:
                        MeterDataGeneralInformationOut meterDataGeneralInformationOut = (MeterDataGeneralInformationOut) dlmsOut;

                        // The tag byte is read and consumed in one step, so the cursor has already
                        // moved even when encode_error is returned.
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        // Skips the structure's element count without checking it. The number of
                        // fields read below is fixed by the code and the version field, not by
                        // this count.
                        pInBufIndex++;

                        DecodeVarValue(varValue);

                        Object objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        // Version is read first because later branches use it to decide whether
                        // the trailing version 1 fields are present.
                        meterDataGeneralInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.meter_sr_no = (objectTemp == null ? null : objectTemp.toString());

                        // The meter date time is read by hand rather than through DecodeVarValue.
                        // Its tag must be the 32 bit unsigned type, followed by exactly four data
                        // bytes, which is why the cursor advances by 4.
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                            return DlmsResult.encode_error;
                        }
                        // Converts four raw bytes, counted from a 2000 based epoch, into a Unix
                        // date time.
                        meterDataGeneralInformationOut.meter_date_time = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                        pInBufIndex += 4;

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.current_tariff_name = (objectTemp == null ? null : objectTemp.toString());
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.current_tariff_identifier = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        if (objectTemp != null) {
                            // The decoded value is cast straight to Integer, so the meter must
                            // send this field as a type that InterpretVarValue returns as an
                            // Integer. Any other type throws ClassCastException. When the value is
                            // null, tariff_type keeps whatever it held before.
                            meterDataGeneralInformationOut.tariff_type = TariffType.forValue(((Integer) objectTemp).byteValue());
                        }

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        if (objectTemp != null) {
                            Timber.v("Event Info  " + objectTemp.toString().replace(" ", ""));
                        }
                        // Spaces are removed from the interpreted text, which is a spaced hex
                        // dump, before it is turned back into raw bytes.
                        meterDataGeneralInformationOut.event_information = (objectTemp == null ? null : Interpretation.HexStringToByteArray(objectTemp.toString().replace(" ", "")));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.vend_token_sequence_number = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataGeneralInformationOut.engineering_token_sequence_number = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        // These extra fields exist only in version 1 of the structure. For any
                        // other version, including a missing version, they are not read, and the
                        // cursor stops after the engineering token sequence number.
                        if (meterDataGeneralInformationOut.version != null && meterDataGeneralInformationOut.version == 0x01) {
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.general_tariff_identifier = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.tax_tariff_identifier = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.supply_source = (objectTemp == null ? null : SupplySource.forValue(((Integer) objectTemp).byteValue()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.paymentmode = (objectTemp == null ? null : PaymentModeGenralInfo.forValue(((Integer) objectTemp).byteValue()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.mains_maximum_load_limit = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.auxiliary_maximum_load_limit = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.mains_reduced_supply_load_limit = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.auxiliary_reduced_supply_load_limit = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            // The start and end times are parsed as signed bytes, so a text value
                            // outside the range -128 to 127 throws NumberFormatException.
                            meterDataGeneralInformationOut.reduced_supply_load_start_time = (objectTemp == null ? null : Byte.parseByte(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataGeneralInformationOut.reduced_supply_load_end_time = (objectTemp == null ? null : Byte.parseByte(objectTemp.toString()));
                        }

                        break;
                    case electrical_parameters:
                        MeterDataElectricalParametersOut meterDataElectricalParameters = (MeterDataElectricalParametersOut) dlmsOut;

                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        // Skips the element count of the outer structure, as in the general
                        // information branch.
                        pInBufIndex++;

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.instantaneous_load = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.accounting_energy_consumption_unit = (objectTemp == null ? null : AccountingEnergyConsumptionUnit.forValue(((Integer) objectTemp).byteValue()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.accounting_energy_consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.accounting_mD = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        // The peek does not consume the byte. A null data tag stands for an absent
                        // date time, which takes up only its single tag byte. Any other tag must
                        // be a 32 bit unsigned value with four bytes of payload.
                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                return DlmsResult.encode_error;
                            }
                            // The four bytes are checked before conversion, and the field is left
                            // null when BytesAreValid returns true. Either way, the four bytes are
                            // consumed.
                            if (InterpretDataTypes.BytesAreValid(Extension.SubArray(pInBuf, pInBufIndex, 4))) {
                                meterDataElectricalParameters.accounting_mD_datetime = null;
                            } else {
                                meterDataElectricalParameters.accounting_mD_datetime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                            }
                            pInBufIndex += 4;
                        } else {
                            pInBufIndex++;
                        }

                        // The voltage block is a nested structure that must hold exactly five
                        // elements. These are scaling, unit and three voltages, read in that order
                        // below.
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        // Unlike the outer structures, this count is checked against a fixed value
                        // of 5 instead of just being skipped.
                        if (pInBuf[pInBufIndex++] != 5) {
                            return DlmsResult.encode_error;
                        }
                        meterDataElectricalParameters.VoltageInformation = new Voltage_Parameters();
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.VoltageInformation.voltage_scaling = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        if (objectTemp != null) {
                            meterDataElectricalParameters.VoltageInformation.voltage_unit = PhysicalUnits.forValue(((Integer) objectTemp).byteValue());
                        }
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.VoltageInformation.voltageV1 = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.VoltageInformation.voltageV2 = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataElectricalParameters.VoltageInformation.voltageV3 = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        // Only version 1 carries the auxiliary fields, which end with a mandatory
                        // date time. Unlike the main maximum demand date time above, this one has
                        // no null data alternative.
                        if (meterDataElectricalParameters.version != null && meterDataElectricalParameters.version == 0x01) {
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataElectricalParameters.auxiliary_accounting_energy_consumption_unit = (objectTemp == null ? null : AuxiliaryAccountingEnergyConsumptionUnit.forValue(((Integer) objectTemp).byteValue()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataElectricalParameters.auxiliary_accounting_energy_consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataElectricalParameters.auxiliary_accounting_md = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                return DlmsResult.encode_error;
                            }
                            if (InterpretDataTypes.BytesAreValid(Extension.SubArray(pInBuf, pInBufIndex, 4))) {
                                meterDataElectricalParameters.auxiliary_accounting_mD_datetime = null;
                            } else {
                                meterDataElectricalParameters.auxiliary_accounting_mD_datetime = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                            }
                            pInBufIndex += 4;

                        }
                        break;
                    case account_information:
                        MeterDataAccountInformationOut meterDataAccountInformationOut = (MeterDataAccountInformationOut) dlmsOut;

                        // The whole attribute may be null data. In that case only the tag byte is
                        // consumed and every field of the output is left untouched.
                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            pInBufIndex++;

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            // The version is cast directly to Short. This differs from the other
                            // branches, which parse text, so it needs InterpretVarValue to return
                            // a Short here.
                            meterDataAccountInformationOut.version = (objectTemp == null ? null : (Short) objectTemp);

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.account_currency = (objectTemp == null ? null : objectTemp.toString());

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.account_balance = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                meterDataAccountInformationOut.account_state = AccountState.forValue(((Integer) objectTemp).byteValue());
                            }
                            Gson gsonn = new Gson();
                            Timber.v("total cash added varValue data" + gsonn.toJson(varValue));
                            DecodeVarValue(varValue);
                            Timber.v("total cash added InterpretVarValue data" + gsonn.toJson(varValue.argValue));

                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                Timber.v("total cash added value " + objectTemp.toString());
                            }

                            // A 32 bit unsigned value comes back as a signed Integer. Widening it
                            // keeps large totals positive. Example: the raw value 0xFFFFFFFF reads
                            // as -1 but becomes 4294967295 after conversion.
                            if (varValue.argValue.Type == DataType.DT_double_long_unsigned32 && objectTemp != null) {
                                objectTemp = Extension.UnsignedIntToLong((Integer) objectTemp);
                            }

                            meterDataAccountInformationOut.total_cash_added = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.estimated_days_left = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.estimated_cost_per_hour = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            Timber.v("Update");
                            Gson gsonData = new Gson();
                            Timber.v("current_price_per_energyunit varValue data" + gsonData.toJson(varValue));
                            DecodeVarValue(varValue);
                            Timber.v("Current Price per energy unit InterpretVarValue data" + gsonData.toJson(varValue.argValue));
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                Timber.v("Current Price per energy unit value " + objectTemp.toString());
                            }

                            // The same widening applies to a 16 bit unsigned price. Example: the
                            // raw value 0xFFFF reads as Short -1 but becomes 65535.
                            if (varValue.argValue.Type == DataType.DT_long_unsigned16 && objectTemp != null) {
                                objectTemp = Extension.UnsignedInt16toLong((Short) objectTemp);
                                Timber.v("Updated value " + objectTemp.toString());
                            }
                            meterDataAccountInformationOut.current_price_per_energyunit = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountInformationOut.debt_remaining = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            // Versions 1 and 2 each add one different trailing field, and they
                            // never both apply. Version 0 reads neither field.
                            if (meterDataAccountInformationOut.version != null && meterDataAccountInformationOut.version == 0x01) {
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                meterDataAccountInformationOut.current_auxiliary_price_per_auxiliary_energy_unit = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            }
                            if (meterDataAccountInformationOut.version != null && meterDataAccountInformationOut.version == 0x02) {
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                meterDataAccountInformationOut.debt_remaining_2 = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            }

                        } else {
                            pInBufIndex++;
                        }
                        break;
                    case utrn_history:
                        MeterDataUTRNHistoryOut meterDataUTRNHistoryOut = (MeterDataUTRNHistoryOut) dlmsOut;

                        // A null data tag means there is no history. Only the tag is consumed, and
                        // utrn_information is left unset rather than set to an empty array.
                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            pInBufIndex++;

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataUTRNHistoryOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                            // The tag is peeked here and consumed on the next line, which passes
                            // it to GetDataTypeLength to obtain the item count.
                            if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                                return DlmsResult.encode_error;
                            }
                            int nbItems = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                            // The count is validated before the array is allocated, so a corrupt
                            // count is rejected rather than sizing the array.
                            if (!isCountWithinBuffer(nbItems)) {
                                return DlmsResult.encode_error;
                            }
                            meterDataUTRNHistoryOut.utrn_information = new UTRNInfo[nbItems];
                            for (int i = 0; i < nbItems; i++) {
                                UTRNInfo utrnInfo = new UTRNInfo();
                                if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                    return DlmsResult.encode_error;
                                }
                                // Each history entry must be a structure of exactly three
                                // elements: a transaction time, an amount and a UTRN.
                                if (pInBuf[pInBufIndex++] != 3) {
                                    return DlmsResult.encode_error;
                                }

                                if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                    return DlmsResult.encode_error;
                                }
                                utrnInfo.time_of_transaction = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                                pInBufIndex += 4;

                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                utrnInfo.amount = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                utrnInfo.utrn = (objectTemp == null ? null : objectTemp.toString());
                                meterDataUTRNHistoryOut.utrn_information[i] = utrnInfo;
                            }

                        } else {
                            pInBufIndex++;
                        }
                        break;
                    case supply_switch_information:
                        MeterDataSupplySwitchInformationOut meterDataSupplySwitchInformationOut = (MeterDataSupplySwitchInformationOut) dlmsOut;

                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataSupplySwitchInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataSupplySwitchInformationOut.switch_status = (objectTemp == null ? null : SwitchStatus.forValue(((Integer) objectTemp).byteValue()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        // String.valueOf is used here, unlike the other hex fields, but this code
                        // runs only once objectTemp is non-null. If the value is null, the
                        // conversion receives the text null.
                        meterDataSupplySwitchInformationOut.switch_off_reason = (objectTemp == null ? null : Interpretation.HexStringToByteArray(String.valueOf(objectTemp).replace(" ", "")));
                        break;
                    case meter_generated_utrn:
                        MeterDataMeterGeneratedUTRNOut meterDataMeterGeneratedUTRNOut = (MeterDataMeterGeneratedUTRNOut) dlmsOut;
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataMeterGeneratedUTRNOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataMeterGeneratedUTRNOut.authenticated_billing_utrn = (objectTemp == null ? null : objectTemp.toString());
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataMeterGeneratedUTRNOut.refund_utrn = (objectTemp == null ? null : objectTemp.toString());
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataMeterGeneratedUTRNOut.settlement_utrn = (objectTemp == null ? null : objectTemp.toString());

                        break;
                    case han_diagnostic_information:
                        MeterDataHANDiagnosticInformationOut meterDataHANDiagnosticInformationOut = (MeterDataHANDiagnosticInformationOut) dlmsOut;
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.han_stack_version = (objectTemp == null ? null : objectTemp.toString());
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.connection_rssi = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.resetcount_hw = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.resetcount_sw = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.fault_overcurrent_count = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.fault_rf_recovery_count = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.fault_module_count = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataHANDiagnosticInformationOut.fault_fcs_error_count = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        break;
                    case account_balance:
                        MeterDataAccountBalanceOut meterDataAccountBalanceOut = (MeterDataAccountBalanceOut) dlmsOut;
                        // This attribute is a single bare value with no surrounding structure or
                        // version, so it is decoded directly.
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAccountBalanceOut.account_balance = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        break;
                    case outstanding_debt:
                        MeterDataOutstandingDebtOut meterDataOutstandingDebtOut = (MeterDataOutstandingDebtOut) dlmsOut;
                        // This is also a single bare value with no surrounding structure.
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataOutstandingDebtOut.debt_remaining = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        break;
                    case accounting_energy_consumption_data:
                        MeterDataAccountingEnergyConsumptionDataOut meterDataAccountingEnergyConsumptionDataOut = (MeterDataAccountingEnergyConsumptionDataOut) dlmsOut;

                        // This follows the same null data convention as the account information
                        // branch. Here, too, a null attribute costs only one byte.
                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            pInBufIndex++;

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.Today_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.Yesterday_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.Previous_7_Days_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataAccountingEnergyConsumptionDataOut.This_Month_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                            if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                                return DlmsResult.encode_error;
                            }
                            int nbItems = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                            if (!isCountWithinBuffer(nbItems)) {
                                return DlmsResult.encode_error;
                            }
                            meterDataAccountingEnergyConsumptionDataOut.LastBillConsumptionInformation = new LastBillData[nbItems];
                            for (int i = 0; i < nbItems; i++) {
                                LastBillData lastBillData = new LastBillData();
                                if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                    return DlmsResult.encode_error;
                                }
                                // Each last bill entry must be a three element structure: a unit,
                                // a consumption value and a 32 bit bill date time.
                                if (pInBuf[pInBufIndex++] != 3) {
                                    return DlmsResult.encode_error;
                                }
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                if (objectTemp != null) {
                                    lastBillData.accounting_energy_consumption_unit = AccountingEnergyConsumptionUnit.forValue(((Integer) objectTemp).byteValue());
                                }
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                // The consumption is cast directly to Integer instead of being
                                // parsed, so it must be decoded as an Integer.
                                lastBillData.consumption = (objectTemp == null ? null : (Integer) objectTemp);

                                if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                    return DlmsResult.encode_error;
                                }
                                lastBillData.bill_date_time = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                                pInBufIndex += 4;
                                meterDataAccountingEnergyConsumptionDataOut.LastBillConsumptionInformation[i] = lastBillData;
                            }

                        } else {
                            pInBufIndex++;
                        }

                        break;
                    case cost_of_consumption_information:
                        MeterDataCostOfConsumptionInformationOut meterDataCostOfConsumptionInformationOut = (MeterDataCostOfConsumptionInformationOut) dlmsOut;

                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_null_data) {
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            pInBufIndex++;
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));

                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.Today_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.Yesterday_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.Previous_7_Days_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            meterDataCostOfConsumptionInformationOut.This_Month_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                            if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                                return DlmsResult.encode_error;
                            }
                            int nbItems = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                            if (!isCountWithinBuffer(nbItems)) {
                                return DlmsResult.encode_error;
                            }
                            // Cost history is a flat array of values rather than structures. Slots
                            // whose value decodes to null stay at 0.
                            meterDataCostOfConsumptionInformationOut.LastBillCostInformation = new long[nbItems];
                            for (int i = 0; i < nbItems; i++) {
                                new LastBillData();
                                DecodeVarValue(varValue);
                                objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                                if (objectTemp != null) {
                                    meterDataCostOfConsumptionInformationOut.LastBillCostInformation[i] = Long.parseLong(objectTemp.toString());
                                }
                            }
                        } else {
                            pInBufIndex++;
                        }

                        break;
                    case manufacturing_serial_number:
                        result = DlmsResult.Not_Implemented;
                        break;
                    case counter_information:
                        MeterDataCounterInformationOut meterDataCounterInformationOut = (MeterDataCounterInformationOut) dlmsOut;

                        // Unlike the other array attributes, this one has no surrounding structure
                        // or null data option. The response must start directly with an array tag.
                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                            return DlmsResult.encode_error;
                        }
                        int nbItems = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                        if (!isCountWithinBuffer(nbItems)) {
                            return DlmsResult.encode_error;
                        }
                        meterDataCounterInformationOut.Counter_Information = new Counter_Detail[nbItems];
                        for (int i = 0; i < nbItems; i++) {
                            Counter_Detail countInfo = new Counter_Detail();
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            // Each counter entry must be a three element structure. Only two
                            // values are read from it.
                            if (pInBuf[pInBufIndex++] != 3) {
                                return DlmsResult.encode_error;
                            }
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                countInfo.Counter_Type = CounterType.forValue(((Integer) objectTemp).byteValue());
                            }
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            countInfo.Counter_Value = (objectTemp == null ? null : (Integer) objectTemp);
                            meterDataCounterInformationOut.Counter_Information[i] = countInfo;

                        }
                        break;
                    case auxiliary_accounting_energy_consumption_data:
                        MeterDataAuxiliaryAccountingEnergyConsumptionDataOut meterDataAuxiliaryAccountingEnergyConsumptionDataOut = (MeterDataAuxiliaryAccountingEnergyConsumptionDataOut) dlmsOut;

                        // The auxiliary consumption attribute has no null data option. It must
                        // start with a structure tag.
                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.Today_Auxiliary_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.Yesterday_Auxiliary_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.Previous_7_Days_Auxiliary_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.This_Month_Auxiliary_Energy_Consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));

                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                            return DlmsResult.encode_error;
                        }
                        int nbItemss = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                        if (!isCountWithinBuffer(nbItemss)) {
                            return DlmsResult.encode_error;
                        }
                        meterDataAuxiliaryAccountingEnergyConsumptionDataOut.LastBillAuxiliaryConsumptionInformation = new LastBillAuxiliaryData[nbItemss];
                        for (int i = 0; i < nbItemss; i++) {
                            LastBillAuxiliaryData item = new LastBillAuxiliaryData();
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                                return DlmsResult.encode_error;
                            }
                            // Each auxiliary last bill entry must be a three element structure: a
                            // unit, a consumption value and a bill date time.
                            if (pInBuf[pInBufIndex++] != 3) {
                                return DlmsResult.encode_error;
                            }
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            if (objectTemp != null) {
                                item.auxiliary_accounting_energy_consumption_unit = AuxiliaryAccountingEnergyConsumptionUnit.forValue(((Integer) objectTemp).byteValue());
                            }
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                            item.auxiliary_consumption = (objectTemp == null ? null : Integer.parseInt(objectTemp.toString()));
                            if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_double_long_unsigned32) {
                                return DlmsResult.encode_error;
                            }
                            item.auxiliary_bill_date_time = InterpretDataTypes.ConvertByteArrayToUnixDateTime2000(Extension.SubArray(pInBuf, pInBufIndex, 4));
                            pInBufIndex += 4;
                            meterDataAuxiliaryAccountingEnergyConsumptionDataOut.LastBillAuxiliaryConsumptionInformation[i] = item;
                        }

                        break;
                    case auxiliary_cost_of_consumption_information:
                        MeterDataAuxiliaryCostOfConsumptionInformationOut meterDataAuxiliaryCostOfConsumptionInformationOut = (MeterDataAuxiliaryCostOfConsumptionInformationOut) dlmsOut;

                        if (DataType.forValue(pInBuf[pInBufIndex++]) != DataType.DT_structure) {
                            return DlmsResult.encode_error;
                        }
                        pInBufIndex++;
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.version = (objectTemp == null ? null : Short.parseShort(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.Today_Auxiliary_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.Yesterday_Auxiliary_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.Previous_7_Days_Auxiliary_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));
                        DecodeVarValue(varValue);
                        objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);
                        meterDataAuxiliaryCostOfConsumptionInformationOut.This_Month_Auxiliary_Cost_of_Consumption = (objectTemp == null ? null : Long.parseLong(objectTemp.toString()));

                        if (DataType.forValue(pInBuf[pInBufIndex]) != DataType.DT_array) {
                            return DlmsResult.encode_error;
                        }
                        int nbItemsss = GetDataTypeLength(DataType.forValue(pInBuf[pInBufIndex++]));
                        if (!isCountWithinBuffer(nbItemsss)) {
                            return DlmsResult.encode_error;
                        }
                        // Slots whose value decodes to null stay at 0, so a zero here can also
                        // mean the value was absent.
                        meterDataAuxiliaryCostOfConsumptionInformationOut.LastBillAuxiliaryCostInformation = new long[nbItemsss];
                        for (int i = 0; i < nbItemsss; i++) {
                            DecodeVarValue(varValue);
                            objectTemp = InterpretDataTypes.InterpretVarValue(varValue.argValue);

                            if (objectTemp != null) {
                                meterDataAuxiliaryCostOfConsumptionInformationOut.LastBillAuxiliaryCostInformation[i] = Long.parseLong(objectTemp.toString());
                            }
                        }
                        break;

                    // An unrecognised attribute decodes nothing and still returns Success, and the
                    // cursor does not move.
                    default:
                        break;
                }
                break;
            case Security_setup_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Ext_reg_class:
                result = DlmsResult.Not_Implemented;
                break;
            case Account:
                result = DlmsResult.Not_Implemented;
                break;
            case IPv4_Setup:
                result = DlmsResult.Not_Implemented;
                break;
            case IPv6_Setup:
                result = DlmsResult.Not_Implemented;
                break;
            case TCP_UDP_Setup:
                result = DlmsResult.Not_Implemented;
                break;
            case Limiter:
                result = DlmsResult.Not_Implemented;
                break;
            // Classes without their own case are decoded generically into the generic value of the
            // output object. The caller must therefore pass a DlmsGenOut for them.
            default:
                DlmsGenOut genOut = (DlmsGenOut) dlmsOut;
                ExtractCommonGetData(new RefObjectDLMS<>(genOut.genValue));
                break;
        }
        return result;
    }

    /**
     * Guard used before allocating any array whose size comes from the response. It reads the
     * shared cursor but never moves it.
     */
    private boolean isCountWithinBuffer(int count) {
        // A count passes only when a buffer is present, the count is not negative and it is no
        // larger than the bytes left after the cursor. Every array element takes at least one
        // byte, so a count above the remaining length cannot be real data, and rejecting it keeps
        // a corrupt count from sizing a huge array. Example: a 100 byte buffer with the cursor at
        // 90 accepts at most 10.
        return pInBuf != null && count >= 0 && count <= pInBuf.length - pInBufIndex;
    }
}
