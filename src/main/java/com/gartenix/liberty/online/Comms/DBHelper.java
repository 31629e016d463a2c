/*
 * Static data-access helpers over the app's shared database session, reached through the Program
 * singleton. They cover customer info, meter reading codes, paired-device info, recharge tokens,
 * reissued tokens, settings, rejection reasons and token date-time rows. Single-record tables are
 * read with limit(1), which returns one row or null when the table is empty. Saves use
 * insertOrReplace, so a row with an existing key is overwritten. Deletes run as bulk SQL deletes
 * without detaching entities already loaded in the session. Several recharge queries pick out
 * still-pending tokens by excluding the three result statuses, a cleared status, a fixed masked
 * token string and IsClear equal to 1.
 */
package com.gartenix.liberty.online.Comms;

import com.gartenix.liberty.online.Program;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaCustomerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaMeterReadingCodeTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaPairConnectInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaRechargeInfoTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaReissueTableDao;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaSettingsTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenDateTimeTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTable;
import com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel.IxriniaTokenRejectionReasonTableDao;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {

    /**
     * Removes every customer row; GetDBCostumerModel then returns null until SaveCustomerInfo
     * writes one again.
     */
    public static void DeleteCustomerInfo() {
        Program.getInstance().getDaoSession().getIxriniaCustomerInfoTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void DeleteMeterReadinCodeInfoByMeterNo(String meterNo) {
        // Keeps only rows for the given meter number. It removes rows with a different serial and,
        // through the explicit isNull branch, rows with no serial, which a not-equal comparison
        // alone would not match under SQL null rules. Example: with meterNo "A1", rows "A1" stay
        // while "B2" and null-serial rows go.
        Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder().whereOr(
                IxriniaMeterReadingCodeTableDao.Properties.MeterSerialNo.isNull(),
                IxriniaMeterReadingCodeTableDao.Properties.MeterSerialNo.notEq(meterNo)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Removes every meter reading code row, whatever its code type or meter.
     */
    public static void DeleteMeterReadingCodeInfo() {
        Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }


    /**
     * Deletes rows of this code type whose Month is null or, when a list is given, not in it.
     */
    public static void DeleteMeterReadingCodeInfo_Main_AUX(List<String> listNotToRemove, int moduleCode) {
        // Example: codeType 2 with the list ["01","02"] removes code-type-2 rows whose Month is
        // null or "03" and keeps "01" and "02"; rows of other code types are untouched.
        if (listNotToRemove != null && listNotToRemove.size() > 0) {
            Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder()
                    .where(IxriniaMeterReadingCodeTableDao.Properties.CodeType.eq(moduleCode))
                    .whereOr(IxriniaMeterReadingCodeTableDao.Properties.Month.isNull(), IxriniaMeterReadingCodeTableDao.Properties.Month.notIn(listNotToRemove))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        } else {
            // With a null or empty list, only null-Month rows of this code type go, so a missing
            // list never removes dated rows.
            Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder()
                    .where(IxriniaMeterReadingCodeTableDao.Properties.CodeType.eq(moduleCode))
                    .where(IxriniaMeterReadingCodeTableDao.Properties.Month.isNull())
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        }
    }

    public static void DeletePairConnectInfo() {
        Program.getInstance().getDaoSession().getIxriniaPairConnectInfoTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void DeleteRechargeHistory() {
        // First collects the transaction ids of still-pending rows, using the same filter as
        // GetUnsentTokenList, so the delete below can spare them.
        List<IxriniaRechargeInfoTable> list = Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder()
                .where(IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Cleared"),
                        IxriniaRechargeInfoTableDao.Properties.Token.notEq("XXXXX XXXXX XXXXX XXXXX"),
                        IxriniaRechargeInfoTableDao.Properties.IsClear.notEq(1)).build().list();
        // The null checks leave the id list empty when the query returns nothing.
        List<String> listTransactionID = new ArrayList<>((list == null) ? 0 : list.size());
        if (list != null && list.size() > 0) {
            for (IxriniaRechargeInfoTable item : list) {
                listTransactionID.add(item.getTransactionId());
            }
        }
        // Removes rows whose status is not "Pending" and whose transaction id is not among the
        // collected pending ids. Example: T1 accepted, T2 with another status and IsClear 0, T3
        // "Pending". T2 is collected and T3 fails the notEq test, so only T1 is deleted.
        Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Pending"),
                IxriniaRechargeInfoTableDao.Properties.TransactionId.notIn(listTransactionID)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void DeleteReissueTableInfo() {
        // Removes every reissue row, unlike the counter-based delete below.
        Program.getInstance().getDaoSession().getIxriniaReissueTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void DeleteReissueTableInfoByTokenCounter(int tokenCounterReissue) {
        // Removes only reissue rows whose TokenCounterReissue equals the given counter; rows with
        // other counters stay.
        Program.getInstance().getDaoSession().getIxriniaReissueTableDao().queryBuilder()
                .where(IxriniaReissueTableDao.Properties.TokenCounterReissue.eq(tokenCounterReissue)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void DeleteIxriniaRechargeTokenInfo() {
        // Removes all recharge rows, pending ones included, unlike DeleteRechargeHistory.
        Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static void DeleteSettingsInfo() {
        Program.getInstance().getDaoSession().getIxriniaSettingsTableDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static List<IxriniaRechargeInfoTable> GetClearTokenList(String strToken) {
        // Returns every recharge row with exactly this token, whatever its status; the list is
        // empty when none match.
        return Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder()
                .where(IxriniaRechargeInfoTableDao.Properties.Token.eq(strToken)).build().list();
    }

    public static IxriniaCustomerInfoTable GetDBCostumerModel() {
        // limit(1) makes unique() return a single customer row, or null when the table is empty,
        // rather than failing when several rows exist.
        return Program.getInstance().getDaoSession().getIxriniaCustomerInfoTableDao().queryBuilder().limit(1).unique();
    }

    public static List<IxriniaRechargeInfoTable> GetHistoryTokensModel() {
        // Every recharge row except those whose status is "Pending" or "Cleared", in ascending
        // table id order.
        return Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().where(
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Pending"),
                IxriniaRechargeInfoTableDao.Properties.Status.notEq("Cleared")).orderAsc(IxriniaRechargeInfoTableDao.Properties.RechargeInfoTableId).list();
    }

    public static List<IxriniaMeterReadingCodeTable> GetMeterReadingCodeDataList() {
        // All meter reading code rows of every type; the query sets no ordering.
        return Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder().build().list();
    }

    public static List<IxriniaMeterReadingCodeTable> GetMeterReadingCodeDataListMonth(int codeType) {
        // At most 12 rows of the code type, sorted by Month descending as the column's stored
        // values compare.
        return Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder()
                .where(IxriniaMeterReadingCodeTableDao.Properties.CodeType.eq(codeType))
                .orderDesc(IxriniaMeterReadingCodeTableDao.Properties.Month).limit(12)
                .build().list();
    }

    public static IxriniaMeterReadingCodeTable GetMeterReadingCodeModelByABCCode(String abcCode) {
        // First row whose AbcToken equals the code, or null when none does.
        return Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder()
                .where(IxriniaMeterReadingCodeTableDao.Properties.AbcToken.eq(abcCode)).limit(1).unique();
    }

    public static List<IxriniaMeterReadingCodeTable> GetMeterReadingCodeModelByCodeType(int codeType) {
        // All rows of the given code type, with no ordering.
        return Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder()
                .where(IxriniaMeterReadingCodeTableDao.Properties.CodeType.eq(codeType))
                .build().list();
    }

    public static List<IxriniaMeterReadingCodeTable> GetMeterReadingCodeModelByStatus(int status) {
        // All rows whose Status equals the given value, with no ordering.
        return Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().queryBuilder()
                .where(IxriniaMeterReadingCodeTableDao.Properties.Status.eq(status))
                .build().list();
    }

    public static IxriniaPairConnectInfoTable GetPairConnectInfoModel() {
        // The stored paired-device record, or null when nothing has been saved.
        return Program.getInstance().getDaoSession().getIxriniaPairConnectInfoTableDao().queryBuilder().limit(1).unique();
    }

    public static IxriniaRechargeInfoTable GetPendingTokenFromTokenStr(String strToken) {
        // One still-pending row for the token, or null. It applies the pending filter with status
        // "cleared" as written. limit(1) keeps unique() from failing when the token appears in
        // more than one row.
        return Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder()
                .where(IxriniaRechargeInfoTableDao.Properties.Token.eq(strToken),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("cleared"),
                        IxriniaRechargeInfoTableDao.Properties.Token.notEq("XXXXX XXXXX XXXXX XXXXX"),
                        IxriniaRechargeInfoTableDao.Properties.IsClear.notEq(1)).limit(1).unique();
    }

    public static List<IxriniaRechargeInfoTable> GetPendingTokensModel() {

        // Every still-pending recharge row under the same filter as GetPendingTokenFromTokenStr;
        // the query sets no ordering.
        return Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder()
                .where(IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("cleared"),
                        IxriniaRechargeInfoTableDao.Properties.Token.notEq("XXXXX XXXXX XXXXX XXXXX"),
                        IxriniaRechargeInfoTableDao.Properties.IsClear.notEq(1)).build().list();
    }

    public static List<IxriniaReissueTable> GetReissueModelList() {
        // All reissue rows, with no filter or ordering.
        return Program.getInstance().getDaoSession().getIxriniaReissueTableDao().queryBuilder().list();
    }

    public static List<IxriniaRechargeInfoTable> GetIxriniaRechargeInfoModel() {
        // All recharge rows, whatever their status.
        return Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder().build().list();
    }

    public static IxriniaRechargeInfoTable GetIxriniaRechargeInfoModelByToken(String token) {
        // The first row with this token, whatever its status, or null.
        return Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder()
                .where(IxriniaRechargeInfoTableDao.Properties.Token.eq(token)).limit(1).unique();
    }

    public static IxriniaRechargeInfoTable GetIxriniaRechargeInfoModelByTokenStatus(String token) {
        // Returns a row for the token only when its status is one of the three result statuses;
        // otherwise null.
        return Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder()
                .where(IxriniaRechargeInfoTableDao.Properties.Token.eq(token),
                        IxriniaRechargeInfoTableDao.Properties.Status.in("Token(s) accepted.", "Token(s) rejected due to duplicate token.", "Token(s) rejected due to authenticator failure."))
                .limit(1).unique();
    }

    public static IxriniaRechargeInfoTable GetIxriniaRechargeInfoTable(String token) {
        // Finds a row for the token with no result status yet but with IsClear set to 1, or null.
        return Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder()
                .where(IxriniaRechargeInfoTableDao.Properties.Token.eq(token),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                        IxriniaRechargeInfoTableDao.Properties.IsClear.eq(1)).limit(1).unique();
    }

    public static IxriniaTokenRejectionReasonTable GetIxriniaTokenRejectionReasonModelByReasonCode(int rejectionCode) {
        // There is no limit here, so unique() fails if two rows share a rejection code; it returns
        // null when none matches.
        return Program.getInstance().getDaoSession().getIxriniaTokenRejectionReasonTableDao().queryBuilder()
                .where(IxriniaTokenRejectionReasonTableDao.Properties.RejectionCode.eq(rejectionCode)).build().unique();
    }

    public static IxriniaSettingsTable GetSettingsModel() {
        // The single settings row, or null when none is saved.
        return Program.getInstance().getDaoSession().getIxriniaSettingsTableDao().queryBuilder().limit(1).unique();
    }

    /**
     * All token date-time rows, unfiltered.
     */
    public static List<IxriniaTokenDateTimeTable> GetTokenDateTimeModel() {
        return Program.getInstance().getDaoSession().getIxriniaTokenDateTimeTableDao().queryBuilder().list();
    }

    public static List<IxriniaRechargeInfoTable> GetUnsentTokenList() {
        // Uses the same pending filter as the first query in DeleteRechargeHistory, with the
        // highest transaction id first.
        return Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().queryBuilder()
                .where(IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) accepted."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to duplicate token."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Token(s) rejected due to authenticator failure."),
                        IxriniaRechargeInfoTableDao.Properties.Status.notEq("Cleared"),
                        IxriniaRechargeInfoTableDao.Properties.Token.notEq("XXXXX XXXXX XXXXX XXXXX"),
                        IxriniaRechargeInfoTableDao.Properties.IsClear.notEq(1))
                .orderDesc(IxriniaRechargeInfoTableDao.Properties.TransactionId).list();
    }

    public static void SaveCustomerInfo(IxriniaCustomerInfoTable modelDB) {
        // insertOrReplace overwrites the row with the same key. Saving under a new key adds a
        // second row, while GetDBCostumerModel still returns only one.
        Program.getInstance().getDaoSession().getIxriniaCustomerInfoTableDao().insertOrReplace(modelDB);
    }

    public static void SaveMeterReadingCodeInfo(IxriniaMeterReadingCodeTable modelDB) {
        Program.getInstance().getDaoSession().getIxriniaMeterReadingCodeTableDao().insertOrReplace(modelDB);
    }

    public static void SavePairConnectInfoModel(IxriniaPairConnectInfoTable modelDB) {
        // Same replace-by-key rule; GetPairConnectInfoModel reads back only one row.
        Program.getInstance().getDaoSession().getIxriniaPairConnectInfoTableDao().insertOrReplace(modelDB);
    }

    public static void SaveReissueTableInfo(IxriniaReissueTable modelDB) {
        // A reissue row saved with an existing key replaces the stored one, so the same key never
        // appears twice.
        Program.getInstance().getDaoSession().getIxriniaReissueTableDao().insertOrReplace(modelDB);
    }

    public static void SaveIxriniaRechargeTokenInfo(IxriniaRechargeInfoTable modelDB) {
        // Used for both new tokens and status updates; a row with the same key is overwritten, so
        // its status changes in place.
        Program.getInstance().getDaoSession().getIxriniaRechargeInfoTableDao().insertOrReplace(modelDB);
    }

    public static void SaveIxriniaTokenRejectionReasonModel(IxriniaTokenRejectionReasonTable modelDB) {
        Program.getInstance().getDaoSession().getIxriniaTokenRejectionReasonTableDao().insertOrReplace(modelDB);
    }

    public static void SaveSettings(IxriniaSettingsTable modelDB) {
        // GetSettingsModel reads back only one row, so saving under a new key does not replace
        // what it returns.
        Program.getInstance().getDaoSession().getIxriniaSettingsTableDao().insertOrReplace(modelDB);
    }

    public static void SaveTokenDateTimeModel(IxriniaTokenDateTimeTable modelDB) {
        Program.getInstance().getDaoSession().getIxriniaTokenDateTimeTableDao().insertOrReplace(modelDB);
    }
}
