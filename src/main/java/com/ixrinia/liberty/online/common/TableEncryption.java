/*
 * Rewrites stored column values in fifteen tables of the app's DAO session, passing chosen columns
 * through an Encryption instance and saving each row back in place. CommonEncryptionFunction is
 * the entry point and calls one per-table method after another. Each method loads all rows of its
 * table and replaces each non-null chosen field with its encrypt result. For three meter number
 * columns it uses the decrypt result instead. It then updates the row. The methods share only the
 * singleton DAO session, and nothing records that a table was already processed, so every run
 * transforms the stored values again.
 */
package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.SumoProgram;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.IHDMeterReadingTable;
import com.ixrinia.sahajdatabase.DBModel.Consumer.SecondaryConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallationHistoryTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterRemovalTable;
import com.ixrinia.sahajdatabase.DBModel.NotificationTable;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.ReissueTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTable;
import com.ixrinia.sahajdatabase.DBModel.TokenInfoTable;

import java.util.List;

/**
 * The private per-table methods are instance methods, so within this class they are reached only
 * through CommonEncryptionFunction on an instance. The public static ones can also be called on
 * their own without an instance.
 */
public class TableEncryption {

    // Consumer Info Table: encrypts connection name, decrypts meter number
    public static void ConsumerInfoTableEncryption() {

        // A new Encryption is built for each call. It and the query below sit outside the try, so
        // a failure in either propagates to the caller instead of being printed here.
        Encryption encryption = new Encryption();

        // Every row of the table is loaded into a list before any update. An empty table gives an
        // empty list, so the loop never runs and nothing is written.
        List<ConsumerInfoTable> consumerInfoTableList = SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().queryBuilder().list();

        // One try wraps the whole loop. An exception on any row ends the loop: rows already
        // updated keep their new values and later rows keep their old ones.
        try {
            for (ConsumerInfoTable single : consumerInfoTableList) {
                if(single.getConnectionName()!=null){ single.setConnectionName(encryption.encrypt(single.getConnectionName())); }
                // The meter number is decrypted while the connection name on the same row is
                // encrypted. Each null check guards only its own column, and a null column stays
                // null because the call is skipped.
                if(single.getMeterNo()!=null){ single.setMeterNo(encryption.decrypt(single.getMeterNo())); }
                // Writes the changed entity back for every row, including a row whose two columns
                // were both null and so stayed unchanged.
                SumoProgram.getInstance().getDaoSession().getConsumerInfoTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GasMeterHistoryTable: encrypts data, decrypts meter serial number
    private void GasMeterHistoryTableEncryption() {

        // Uses the same load, transform and update pattern as the consumer info method, in the gas
        // meter history table.
        Encryption encryption = new Encryption();

        List<GasMeterHistoryTable> list = SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().queryBuilder().list();

        try {
            for (GasMeterHistoryTable single : list) {
                if(single.getData()!=null){ single.setData(encryption.encrypt(single.getData())); }
                // The serial number is decrypted, the reverse of the data column encrypted just
                // above on the same row.
                if(single.getMeterSerialNumber()!=null){ single.setMeterSerialNumber(encryption.decrypt(single.getMeterSerialNumber())); }
                SumoProgram.getInstance().getDaoSession().getGasMeterHistoryTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GasMeterReadingTable: decrypts meter serial number
    private void GasMeterReadingTableEncyption() {

        Encryption encryption = new Encryption();

        List<GasMeterReadingTable> list = SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().queryBuilder().list();

        try {
            for (GasMeterReadingTable single : list) {
                // The serial number is the only column this table touches, and it goes through
                // decrypt rather than encrypt.
                if(single.getMeterSerialNo()!=null){ single.setMeterSerialNo(encryption.decrypt(single.getMeterSerialNo())); }
                SumoProgram.getInstance().getDaoSession().getGasMeterReadingTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // IHDMeterReadingTable Encryption
    public static void IHDMeterReadingTableEncryption() {

        Encryption encryption = new Encryption();

        List<IHDMeterReadingTable> list = SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().queryBuilder().list();

        try {
            for (IHDMeterReadingTable single : list) {
                // Ten separate columns are encrypted one after another. A null in one column skips
                // only that column, so a row with some nulls still has its other columns
                // converted.
                if(single.getElectricalInfo()!=null){ single.setElectricalInfo(encryption.encrypt(single.getElectricalInfo())); }
                if(single.getGeneralInfo()!=null){ single.setGeneralInfo(encryption.encrypt(single.getGeneralInfo())); }
                if(single.getAccountInfo()!=null){ single.setAccountInfo(encryption.encrypt(single.getAccountInfo())); }
                if(single.getSupplySwitchInfo()!=null){ single.setSupplySwitchInfo(encryption.encrypt(single.getSupplySwitchInfo())); }
                if(single.getHANDiagnosticInfo()!=null){ single.setHANDiagnosticInfo(encryption.encrypt(single.getHANDiagnosticInfo())); }
                if(single.getConsumptionInfo()!=null){ single.setConsumptionInfo(encryption.encrypt(single.getConsumptionInfo())); }
                if(single.getCostInfo()!=null){ single.setCostInfo(encryption.encrypt(single.getCostInfo())); }

                if(single.getAuxiliaryAccountingEnergyConsumptionData()!=null){ single.setAuxiliaryAccountingEnergyConsumptionData(encryption.encrypt(single.getAuxiliaryAccountingEnergyConsumptionData())); }
                if(single.getAuxiliaryCostOfConsumptionInformation()!=null){ single.setAuxiliaryCostOfConsumptionInformation(encryption.encrypt(single.getAuxiliaryCostOfConsumptionInformation())); }
                if(single.getConsumerLoadLimitConfiguration()!=null){ single.setConsumerLoadLimitConfiguration(encryption.encrypt(single.getConsumerLoadLimitConfiguration())); }

                // The row is written once, after all ten columns are set. If encrypt throws on any
                // column, this update is skipped for that row and the loop stops, so the row keeps
                // all its old values in storage.
                SumoProgram.getInstance().getDaoSession().getIHDMeterReadingTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // InstallationHistoryTable Encryption
    public static void InstallationHistoryTableEncryption() {

        Encryption encryption = new Encryption();

        List<InstallationHistoryTable> list = SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().queryBuilder().list();

        try {
            for (InstallationHistoryTable single : list) {
                // Only the service point number changes in this table. A row where it is null is
                // still passed to update with no change.
                if(single.getServicePointNo()!=null){ single.setServicePointNo(encryption.encrypt(single.getServicePointNo())); }

                SumoProgram.getInstance().getDaoSession().getInstallationHistoryTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // InstallerConsumerInfoTable Encryption
    public static void InstallerConsumerInfoTableEncryption() {

        Encryption encryption = new Encryption();

        List<InstallerConsumerInfoTable> list = SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().queryBuilder().list();

        try {
            for (InstallerConsumerInfoTable single : list) {

                if(single.getServicePointNumber()!=null){ single.setServicePointNumber(encryption.encrypt(single.getServicePointNumber())); }
                // The service point number and the BLE key are handled independently, so either
                // one may be null while the other is still encrypted.
                if(single.getBleKey()!=null){ single.setBleKey(encryption.encrypt(single.getBleKey())); }

                SumoProgram.getInstance().getDaoSession().getInstallerConsumerInfoTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // InstallerInfoTable Encryption
    public static void InstallerInfoTableEncryption() {

        Encryption encryption = new Encryption();

        List<InstallerInfoTable> list = SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().queryBuilder().list();

        try {
            for (InstallerInfoTable single : list) {
                // The supplier logo URL is the only column converted in this table.
                if(single.getSupplierLogoURL()!=null){ single.setSupplierLogoURL(encryption.encrypt(single.getSupplierLogoURL())); }

                SumoProgram.getInstance().getDaoSession().getInstallerInfoTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // InstallerMeterRemovalTable Encryption
    public static void InstallerMeterRemovalTableEncryption() {

        Encryption encryption = new Encryption();

        List<InstallerMeterRemovalTable> list = SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().queryBuilder().list();

        try {
            for (InstallerMeterRemovalTable single : list) {
                // Same single-column pattern on the service point number, applied to the meter
                // removal rows.
                if(single.getServicePointNo()!=null){ single.setServicePointNo(encryption.encrypt(single.getServicePointNo())); }
                SumoProgram.getInstance().getDaoSession().getInstallerMeterRemovalTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // NotificationTable Encryption
    public static void NotificationTableEncryption() {
        Encryption encryption = new Encryption();
        List<NotificationTable> list = SumoProgram.getInstance().getDaoSession().getNotificationTableDao().queryBuilder().list();
        try {
            for (NotificationTable single : list) {
                // The message text is the only converted column. Each notification row is updated
                // even when its message is null.
                if(single.getMessage()!=null){ single.setMessage(encryption.encrypt(single.getMessage())); }
                SumoProgram.getInstance().getDaoSession().getNotificationTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // RefundTokenInfoTable Encryption
    private void RefundTokenInfoTableEncryption() {
        // The refund, reissue, retain and supply control token methods are the same private loop
        // over the service point number. They differ only in which DAO they read from and write
        // to.
        Encryption encryption = new Encryption();
        List<RefundTokenInfoTable> list = SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().queryBuilder().list();
        try {
            for (RefundTokenInfoTable single : list) {
                if(single.getServicePointNo()!=null){ single.setServicePointNo(encryption.encrypt(single.getServicePointNo())); }
                SumoProgram.getInstance().getDaoSession().getRefundTokenInfoTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ReissueTokenInfoTable Encryption
    private void ReissueTokenInfoTableEncryption() {
        Encryption encryption = new Encryption();
        List<ReissueTokenInfoTable> list = SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().queryBuilder().list();
        try {
            for (ReissueTokenInfoTable single : list) {
                if(single.getServicePointNo()!=null){ single.setServicePointNo(encryption.encrypt(single.getServicePointNo())); }
                SumoProgram.getInstance().getDaoSession().getReissueTokenInfoTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // RetainTokenInfoTable Encryption
    private void RetainTokenInfoTableEncryption() {
        Encryption encryption = new Encryption();
        List<RetainTokenInfoTable> list = SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().queryBuilder().list();
        try {
            for (RetainTokenInfoTable single : list) {
                if(single.getServicePointNo()!=null){ single.setServicePointNo(encryption.encrypt(single.getServicePointNo())); }
                SumoProgram.getInstance().getDaoSession().getRetainTokenInfoTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // SecondaryConsumerInfoTable Encryption
    public static void SecondaryConsumerInfoTableEncryption() {

        Encryption encryption = new Encryption();

        List<SecondaryConsumerInfoTable> list = SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().queryBuilder().list();

        try {
            for (SecondaryConsumerInfoTable single : list) {

                if(single.getName()!=null){ single.setName(encryption.encrypt(single.getName())); }
                // Name and phone number are converted independently. Both are encrypted, and a
                // null in either is left as it is.
                if(single.getPhoneNo()!=null){ single.setPhoneNo(encryption.encrypt(single.getPhoneNo())); }

                SumoProgram.getInstance().getDaoSession().getSecondaryConsumerInfoTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // SupplyControlTokenInfoTable Encryption
    private void SupplyControlTokenInfoTableEncryption() {

        Encryption encryption = new Encryption();

        List<SupplyControlTokenInfoTable> list = SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().queryBuilder().list();

        try {
            for (SupplyControlTokenInfoTable single : list) {
                if(single.getServicePointNo()!=null){ single.setServicePointNo(encryption.encrypt(single.getServicePointNo())); }
                SumoProgram.getInstance().getDaoSession().getSupplyControlTokenInfoTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // TokenInfoTable Encryption
    public static void TokenInfoTableEncryption() {

        Encryption encryption = new Encryption();

        List<TokenInfoTable> list = SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().queryBuilder().list();

        try {
            for (TokenInfoTable single : list) {

                if(single.getServicePointNumber()!=null){ single.setServicePointNumber(encryption.encrypt(single.getServicePointNumber())); }
                // The tariff code is encrypted along with the service point number, each guarded
                // by its own null check.
                if(single.getTariffCode()!=null){ single.setTariffCode(encryption.encrypt(single.getTariffCode())); }

                SumoProgram.getInstance().getDaoSession().getTokenInfoTableDao().update(single);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each per-table method in turn on the calling thread. Each method catches errors inside
     * its own row loop, so a failing row in one table does not stop the tables after it. An
     * exception from building Encryption or from a query does stop the rest.
     */
    public void CommonEncryptionFunction() {

        /* Electricity Consumer & Installer Section */

        ConsumerInfoTableEncryption();
        // The IHD readings and secondary consumer tables carry only encrypted columns, unlike the
        // consumer info table just before them, which also decrypts a meter number.
        IHDMeterReadingTableEncryption();
        SecondaryConsumerInfoTableEncryption();

        InstallationHistoryTableEncryption();
        InstallerConsumerInfoTableEncryption();
        InstallerInfoTableEncryption();
        InstallerMeterRemovalTableEncryption();

        NotificationTableEncryption();

        // Five token tables follow. Four of them convert only the service point number, and the
        // general token table also converts the tariff code.
        TokenInfoTableEncryption();
        RefundTokenInfoTableEncryption();
        ReissueTokenInfoTableEncryption();
        RetainTokenInfoTableEncryption();
        SupplyControlTokenInfoTableEncryption();

        /* Gas Meter Consumer & Installer Section */

        GasMeterHistoryTableEncryption();
        // The gas tables come last, and each decrypts its meter serial column, like the consumer
        // info meter number at the start of the run.
        GasMeterReadingTableEncyption();

    }
}
