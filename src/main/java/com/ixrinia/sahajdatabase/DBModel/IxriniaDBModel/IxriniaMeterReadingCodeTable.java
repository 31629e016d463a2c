/*
 * Holds one meter reading code record as a plain mutable object with no logic: a nullable Long id
 * plus String and int values. It can be filled through the all-fields constructor, or through the
 * no-argument constructor followed by setters.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

public class IxriniaMeterReadingCodeTable {
    /**
     * Typed Long rather than long, so the id can be null. The field name starts with a capital
     * letter, and the constructor and setter use it exactly as written.
     */
    private Long MeterReadingCodeTableId;
    private String abcToken;
    private String month;
    private int status;
    private String reason;
    private int codeType;
    private String meterSerialNo;


    /**
     * Arguments are copied straight into the fields with no checks, so null strings and any int
     * values are accepted as given.
     */
    public IxriniaMeterReadingCodeTable(Long MeterReadingCodeTableId, String abcToken,
            String month, int status, String reason, int codeType,
            String meterSerialNo) {
        this.MeterReadingCodeTableId = MeterReadingCodeTableId;
        this.abcToken = abcToken;
        this.month = month;
        this.status = status;
        this.reason = reason;
        this.codeType = codeType;
        this.meterSerialNo = meterSerialNo;
    }

    public IxriniaMeterReadingCodeTable() {
    }


    public String getAbcToken() {
        return abcToken;
    }

    public int getCodeType() {
        return codeType;
    }

    public Long getMeterReadingCodeTableId() {
        return MeterReadingCodeTableId;
    }

    public String getMeterSerialNo() {
        return meterSerialNo;
    }

    public String getMonth() {
        return month;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }


    public void setAbcToken(String abcToken) {
        this.abcToken = abcToken;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }

    /**
     * The parameter name differs from the field only in the case of its first letter, so this
     * assignment reaches the field without a this qualifier.
     */
    public void setMeterReadingCodeTableId(Long meterReadingCodeTableId) {
        MeterReadingCodeTableId = meterReadingCodeTableId;
    }

    public void setMeterSerialNo(String meterSerialNo) {
        this.meterSerialNo = meterSerialNo;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
