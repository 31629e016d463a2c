/*
 * Brings the app's SQLite schema, which greenDAO manages, from an older stored version up to the
 * current one. onUpgrade is a chain of if blocks keyed only on oldVersion, with no else between
 * them. Every block whose threshold is at or above the old version runs, oldest first. For
 * example, a database at version 4 skips the first three blocks and runs those for 5 through 10.
 * The blocks add columns with ALTER TABLE, create tables through the generated DAO classes, and in
 * one case rebuild a table and copy its rows, so new steps belong at the end with a higher
 * threshold to keep that order.
 */
package com.ixrinia.sahajdatabase.DBHelper;

import android.content.Context;

import com.ixrinia.sahajdatabase.DBModel.Consumer.GasMeterReadingTableDao;
import com.ixrinia.sahajdatabase.DBModel.Consumer.PaymentTransactionTableDao;
import com.ixrinia.sahajdatabase.DBModel.DaoMaster;
import com.ixrinia.sahajdatabase.DBModel.MeterResetTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RefundTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.RetainTokenInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplierCurrencyModeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.SupplyControlTokenInfoTableDao;

import org.greenrobot.greendao.database.Database;

public class CommonDBOpenHelper extends DaoMaster.OpenHelper{

    /**
     * The name is the database file the base helper opens; DBInstance passes sumoapp.db.
     */
    public CommonDBOpenHelper(Context context, String name) {
        super(context, name);
    }
    /**
     * Runs the base helper's upgrade first, then the steps below. newVersion is only handed to
     * that call, so the schema ends wherever the last block leaves it.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // In SQLite, ADD COLUMN fails if the column already exists, and existing rows get NULL in
        // the new column until they are written.
        if (oldVersion <= 1){
            // add currency description and symbol columns, and the meter currency column
            db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE" + " ADD COLUMN 'LOW_CURRENCY_DESCRIPTION' STRING;");
            db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_SYMBOL' STRING;");
            db.execSQL("ALTER TABLE INSTALLER_CONSUMER_INFO_TABLE ADD COLUMN 'METER_CURRENCY' STRING;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE" + " ADD COLUMN 'HIGH_CURRENCY_DESCRIPTION' STRING;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_DESCRIPTION' STRING;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'LOW_CURRENCY_SYMBOL' STRING;");

            // createTable with false issues CREATE TABLE without IF NOT EXISTS, so this step
            // throws if the table is already there.
            SupplierCurrencyModeInfoTableDao.createTable(db,false);
        }
        if (oldVersion <= 2){
            db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'REFUND_PAYMENT_MODE_CSV' STRING;");
            db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'API_URL' STRING;");

            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'REFUND_PAYMENT_MODE_CSV' STRING;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'API_URL' STRING;");

            db.execSQL("ALTER TABLE TOKEN_INFO_TABLE ADD COLUMN 'ALLOW_SINGLE_SEND' BOOLEAN;");

            db.execSQL("ALTER TABLE APP_SETTINGS_TABLE" + " ADD COLUMN 'APP_STATUS' INT;");

            db.execSQL("ALTER TABLE REISSUE_TOKEN_INFO_TABLE" + " ADD COLUMN 'METER_SERIAL_NO' TEXT;");

            // Three token tables, created under the same rule: none may exist yet.
            RefundTokenInfoTableDao.createTable(db,false);
            RetainTokenInfoTableDao.createTable(db,false);
            SupplyControlTokenInfoTableDao.createTable(db,false);

        }
        if (oldVersion <= 3){
            db.execSQL("ALTER TABLE INSTALLER_CONSUMER_INFO_TABLE ADD COLUMN 'WAN_STATUS' INTEGER;");

            db.execSQL("ALTER TABLE GAS_METER_READING_TABLE ADD COLUMN 'IS_CURRENT_SNAPSHOT_SYNCED' BOOLEAN;");
            db.execSQL("ALTER TABLE GAS_METER_READING_TABLE ADD COLUMN 'CURRENT_SNAPSHOT_SYNC_TIMESTAMP' DATE;");
        }
        // No step is keyed on 4, so a database at version 4 starts here. dropTable with false
        // omits IF EXISTS, so the table must exist. The table is rebuilt empty from the DAO's
        // layout, so its rows are lost. For a database at 3 or below, this also replaces the table
        // that the previous step just altered.
        if (oldVersion <= 5) {
            GasMeterReadingTableDao.dropTable(db,false);
            GasMeterReadingTableDao.createTable(db,false);
        }

        if (oldVersion <= 6) {

            MeterResetTokenInfoTableDao.createTable(db,false);
        }

        if (oldVersion <= 7) {

            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'ACCOUNT_BALANCE' STRING;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'OUTSTANDING_DEBT' STRING;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'COUNTER_INFORMATION' STRING;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'AUXILIARY_ACCOUNTING_ENERGY_CONSUMPTION_DATA' STRING;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'AUXILIARY_COST_OF_CONSUMPTION_INFORMATION' STRING;");
            db.execSQL("ALTER TABLE IHDMETER_READING_TABLE ADD COLUMN 'CONSUMER_LOAD_LIMIT_CONFIGURATION' STRING;");
        }

        if (oldVersion <= 8) {
            // Eight tables for the Ixrinia model, added together at this step.
            IxriniaCustomerInfoTableDao.createTable(db,false);
            IxriniaMeterReadingCodeTableDao.createTable(db,false);
            IxriniaPairConnectInfoTableDao.createTable(db,false);
            IxriniaRechargeInfoTableDao.createTable(db,false);
            IxriniaReissueTableDao.createTable(db,false);
            IxriniaSettingsTableDao.createTable(db,false);
            IxriniaTokenDateTimeTableDao.createTable(db,false);
            IxriniaTokenRejectionReasonTableDao.createTable(db,false);
        }

        // rebuild the payment transaction table and copy the old rows into it
        if (oldVersion <= 9) {
            try {
                // These column additions sit inside the try as well, so a failure here is wrapped
                // the same way as one in the rebuild.
                db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'CAPTIONS' STRING;");
                db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'CAPTIONS' STRING;");
                db.execSQL("ALTER TABLE CONSUMER_INFO_TABLE ADD COLUMN 'MOBILE_WEB_HOST_SECRETS' STRING;");
                // Moves the old table aside so the DAO can create PAYMENT_TRANSACTION_TABLE again
                // with its current columns.
                db.execSQL("ALTER TABLE PAYMENT_TRANSACTION_TABLE RENAME TO PAYMENT_TRANSACTION_TABLE_TEMP");
                // true adds IF NOT EXISTS to this create, unlike the other createTable calls.
                PaymentTransactionTableDao.createTable(db, true);
                // Copies every old row by position. The old _id fills MerchantTransId, and each
                // remaining column goes to the column of the same name, so the two lists must keep
                // the same order and length. For example, a row with _id 42 arrives with
                // MerchantTransId 42. The names come from the DAO's Properties, so they match the
                // generated schema.
                db.execSQL(
                        "INSERT INTO PAYMENT_TRANSACTION_TABLE ("
                                + PaymentTransactionTableDao.Properties.MerchantTransId.columnName + ", "
                                + PaymentTransactionTableDao.Properties.AppRegistrationId.columnName + ", "
                                + PaymentTransactionTableDao.Properties.VendAmount.columnName + ", "
                                + PaymentTransactionTableDao.Properties.Token.columnName + ", "
                                + PaymentTransactionTableDao.Properties.PaymentGatewayId.columnName + ", "
                                + PaymentTransactionTableDao.Properties.PaymentGatewayTransId.columnName + ", "
                                + PaymentTransactionTableDao.Properties.BankReferenceNumber.columnName + ", "
                                + PaymentTransactionTableDao.Properties.PaymentMode.columnName + ", "
                                + PaymentTransactionTableDao.Properties.Status.columnName + ", "
                                + PaymentTransactionTableDao.Properties.RequestDate.columnName + ", "
                                + PaymentTransactionTableDao.Properties.LastUpdatedDate.columnName + ") SELECT _id, "
                                + PaymentTransactionTableDao.Properties.AppRegistrationId.columnName + ", "
                                + PaymentTransactionTableDao.Properties.VendAmount.columnName + ", "
                                + PaymentTransactionTableDao.Properties.Token.columnName + ", "
                                + PaymentTransactionTableDao.Properties.PaymentGatewayId.columnName + ", "
                                + PaymentTransactionTableDao.Properties.PaymentGatewayTransId.columnName + ", "
                                + PaymentTransactionTableDao.Properties.BankReferenceNumber.columnName + ", "
                                + PaymentTransactionTableDao.Properties.PaymentMode.columnName + ", "
                                + PaymentTransactionTableDao.Properties.Status.columnName + ", "
                                + PaymentTransactionTableDao.Properties.RequestDate.columnName + ", "
                                + PaymentTransactionTableDao.Properties.LastUpdatedDate.columnName
                                + " FROM PAYMENT_TRANSACTION_TABLE_TEMP");
                // The temporary table is dropped only after the insert, because the insert reads
                // from it.
                db.execSQL("DROP TABLE \"PAYMENT_TRANSACTION_TABLE_TEMP\"");
            } catch (Exception e) {
                // Errors are passed on, so the whole upgrade is rolled back and no later step runs
                // if this rebuild failed.
                throw new RuntimeException(e);
            }
        }
        if (oldVersion <= 10) {
            // Flags, dates and limits for encryption, installation history and installer options,
            // plus a merchant transaction id on tokens.
            db.execSQL("ALTER TABLE APP_INFO_TABLE ADD COLUMN 'IS_DATABASE_DATA_ENCRYPTED' BOOLEAN;");
            db.execSQL("ALTER TABLE INSTALLATION_HISTORY_TABLE ADD COLUMN 'PROCESS_DATE' STRING;");
            db.execSQL("ALTER TABLE INSTALLATION_HISTORY_TABLE ADD COLUMN 'WAN_STATUS' INTEGER;");
            db.execSQL("ALTER TABLE INSTALLATION_HISTORY_TABLE ADD COLUMN 'IS_FORCE_NOWAN_SUCCESS' BOOLEAN;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'IS_ALLOWED_SWITCH_ANTENNA' BOOLEAN;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'IS_ALLOWED_FORCE_NO_WAN_INSTALLATION' BOOLEAN;");
            db.execSQL("ALTER TABLE INSTALLER_INFO_TABLE ADD COLUMN 'NO_WAN_RE_INSTALLATION_WAIT_PERIOD' INTEGER;");
            db.execSQL("ALTER TABLE TOKEN_INFO_TABLE ADD COLUMN 'MERCHANT_TRANS_ID' STRING;");
        }
    }
}
