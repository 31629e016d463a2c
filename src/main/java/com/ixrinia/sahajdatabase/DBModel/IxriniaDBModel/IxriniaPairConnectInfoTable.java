/*
 * Plain data holder for one row of IXRINIA_PAIR_CONNECT_INFO_TABLE: a Long id plus three strings,
 * read and written by IxriniaPairConnectInfoTableDao through these getters, setters and the
 * four-argument constructor.
 */
package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

/**
 * Entity stored in IXRINIA_PAIR_CONNECT_INFO_TABLE; a row links a Bluetooth device address and name
 * with a meter serial number.
 */
public class IxriniaPairConnectInfoTable {
    /**
     * Nullable so a new, unsaved object can leave it null; the DAO then binds no id and SQLite
     * assigns one.
     */
    private Long PairConnectInfoTableId;
    private String bluetoothDeviceAddress;
    private String connectedMeterSerialNumber;
    private String connectedDeviceName;

    /**
     * IxriniaPairConnectInfoTableDao.readEntity passes columns in this exact order (id, address,
     * meter serial, device name); swapping the three String parameters would still compile but mix
     * up the fields.
     */
    public IxriniaPairConnectInfoTable(Long pairConnectInfoTableId, String bluetoothDeviceAddress, String connectedMeterSerialNumber, String connectedDeviceName) {
        PairConnectInfoTableId = pairConnectInfoTableId;
        this.bluetoothDeviceAddress = bluetoothDeviceAddress;
        this.connectedMeterSerialNumber = connectedMeterSerialNumber;
        this.connectedDeviceName = connectedDeviceName;
    }

    /**
     * Used when the object is filled through setters, as the in-place readEntity overload does.
     */
    public IxriniaPairConnectInfoTable() {
    }

    public String getBluetoothDeviceAddress() {
        return bluetoothDeviceAddress;
    }

    public String getConnectedDeviceName() {
        return connectedDeviceName;
    }

    public String getConnectedMeterSerialNumber() {
        return connectedMeterSerialNumber;
    }

    public Long getPairConnectInfoTableId() {
        return PairConnectInfoTableId;
    }

    public void setBluetoothDeviceAddress(String bluetoothDeviceAddress) {
        this.bluetoothDeviceAddress = bluetoothDeviceAddress;
    }

    public void setConnectedDeviceName(String connectedDeviceName) {
        this.connectedDeviceName = connectedDeviceName;
    }

    public void setConnectedMeterSerialNumber(String connectedMeterSerialNumber) {
        this.connectedMeterSerialNumber = connectedMeterSerialNumber;
    }

    public void setPairConnectInfoTableId(Long pairConnectInfoTableId) {
        PairConnectInfoTableId = pairConnectInfoTableId;
    }
}
