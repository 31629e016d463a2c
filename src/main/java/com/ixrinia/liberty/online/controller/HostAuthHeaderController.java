/*
 * Builds a host authentication header from consumer app records stored locally. For each loaded
 * app, checkNGetHostSecret picks the stored secret that matches hostCode, RSA-decrypts it and the
 * session password, then AES-encrypts the secret under that password; getAuthHeader turns the
 * bytes into a hex password. The found state and the last supplier code live in fields, so a
 * matching secret from a second supplier yields result code 2. The same header object is changed
 * and returned on each call, and the found state carries over between calls on one instance.
 */
package com.ixrinia.liberty.online.controller;

import android.os.Build;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrinia.liberty.online.activity.BaseSessionActivity;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.utils.CryptoUtil;
import com.ixrinia.liberty.online.utils.HexUtils;
import com.ixrinia.liberty.online.webAPI.dto.HostAppAuthHeaderInfo;
import com.ixrinia.liberty.online.webAPI.dto.MobileWebHostModel;
import com.ixrinia.liberty.online.webAPI.dto.MobileWebHostSecrets;
import com.ixrinia.sahajdatabase.DBModel.Consumer.ConsumerInfoTable;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

public class HostAuthHeaderController {


    /**
     * Set once a matching secret turns up under a supplier other than the one that first gave a
     * secret; it is never reset, so later calls on this instance also return code 2.
     */
    private boolean isDuplicateOverSupplier = false;
    /**
     * Turns true after the first successful decryption and stays true; together with
     * previousSupplierCode it drives the duplicate check.
     */
    private boolean isSecretFound = false;
    private Integer hostCode;
    private String sessionPassword;
    private String secretKey;
    private String currentSupplierCode;
    private String previousSupplierCode;
    /**
     * Holds result code 1 with an empty password and a zero user id until getAuthHeader fills it
     * in.
     */
    HostAppAuthHeaderInfo authHeaderInfo = new HostAppAuthHeaderInfo("", 0L, 1);

    public MobileWebHostModel mobileWebHostModel;

    /**
     * AES-encrypts src with the given IV and key.
     * @param src : plain text
     * @param IV : initialisation vector
     * @param key : AES key
     * @return : encrypted bytes
     */
    public static byte[] generateSessionPassword(String src, String IV, String key) {
        return CryptoUtil.aesEncrypt(key.getBytes(StandardCharsets.UTF_8), IV.getBytes(StandardCharsets.UTF_8), src.getBytes(StandardCharsets.UTF_8),
                true);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public byte[] checkNGetHostSecret(MobileWebHostModel mobileWebHostModel) {
        Gson gson = new Gson();
        List<MobileWebHostSecrets> mobileWebHostSecrets = gson.fromJson(mobileWebHostModel.mobileWebHostSecretsList, new TypeToken<List<MobileWebHostSecrets>>() {
        }.getType());
        // Entries whose host type matches hostCode are tried in list order; a failed decryption is
        // logged and the next matching entry is tried.
        for (MobileWebHostSecrets hostSecretItem : mobileWebHostSecrets) {
            if (hostSecretItem.getHostAppType() == hostCode) {
                secretKey = hostSecretItem.getSecret();
                // Example: apps from suppliers A then B both match. A's secret is decoded and A is
                // stored as previous; B then differs from A, so this returns null and flags a
                // duplicate. An app from the same supplier passes and decrypts again.
                if (isSecretFound && !Objects.equals(currentSupplierCode, previousSupplierCode)) {
                    isDuplicateOverSupplier = true;
                    return null;
                }
                try {
                    String iSecretKey = CryptoUtil.rsaDecrypt(secretKey, BaseSessionActivity.getActivity(), mobileWebHostModel.appId);
                    sessionPassword = CryptoUtil.rsaDecrypt(mobileWebHostModel.sessionPassword, BaseSessionActivity.getActivity(), mobileWebHostModel.appId);
                    final String IV = "                ";
                    byte[] iSecret = HostAuthHeaderController.generateSessionPassword(iSecretKey, IV, sessionPassword);
                    isSecretFound = true;
                    previousSupplierCode = currentSupplierCode;
                    return iSecret;
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }


        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public byte[] getAuth(MobileWebHostModel mobileWebHostModel) {
        Gson gson = new Gson();
        List<MobileWebHostSecrets> mobileWebHostSecrets = gson.fromJson(mobileWebHostModel.mobileWebHostSecretsList, new TypeToken<List<MobileWebHostSecrets>>() {
        }.getType());
        // Unlike checkNGetHostSecret, there is no duplicate check, and the last matching entry's
        // secret wins; with no match, secretKey keeps its earlier value.
        for (MobileWebHostSecrets w : mobileWebHostSecrets) {
            if (w.getHostAppType() == hostCode)
                secretKey = w.getSecret();
        }
        try {
            String iSecretKey = CryptoUtil.rsaDecrypt(secretKey, BaseSessionActivity.getActivity(), mobileWebHostModel.appId);
            sessionPassword = CryptoUtil.rsaDecrypt(mobileWebHostModel.sessionPassword, BaseSessionActivity.getActivity(), mobileWebHostModel.appId);
            final String IV = "                ";
            return HostAuthHeaderController.generateSessionPassword(iSecretKey, IV, sessionPassword);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public HostAppAuthHeaderInfo getAuthHeader(Integer hostCode, String commaSeperatedAppRegistrationId) {
        this.hostCode = hostCode;
        List<ConsumerInfoTable> consumerAppList = DBHelper.GetConsumerApp(commaSeperatedAppRegistrationId);
        boolean flag = false;
        // flag is computed only for an empty id string; while it stays false, the loop stops after
        // the first app.
        if (commaSeperatedAppRegistrationId.equals("")) {
            flag = getSupplierInfoGroupBy(consumerAppList);
        }
        for (ConsumerInfoTable consumerApp : consumerAppList) {
            currentSupplierCode = consumerApp.getSupplierSortCode();
            mobileWebHostModel = new MobileWebHostModel(consumerApp.getAppRequestId(), consumerApp.getAppRegistrationID(), consumerApp.getSession(), consumerApp.getMobileWebHostSecrets());
            byte[] iSecret = checkNGetHostSecret(mobileWebHostModel);
            // A duplicate ends the loop at once and returns a cleared header with result code 2.
            if (isDuplicateOverSupplier) {
                authHeaderInfo.password = "";
                authHeaderInfo.userId = 0L;
                authHeaderInfo.resultCode = 2;
                return authHeaderInfo;
            }

            // A later app's secret overwrites an earlier one, so with several apps from one
            // supplier the header holds the last app's password and id.
            if (iSecret != null) {
                Base64.getEncoder().encodeToString(iSecret);
                secretKey = HexUtils.byteArrayToHexString(iSecret, iSecret.length);
                authHeaderInfo.password = secretKey;
                authHeaderInfo.userId = mobileWebHostModel.appRegistrationId;
                authHeaderInfo.resultCode = 0;

            } else if (!isSecretFound) {
                authHeaderInfo.password = "";
                authHeaderInfo.userId = 0L;
                authHeaderInfo.resultCode = 1;
            }
            if (!flag) {
                break;
            }

        }
        return authHeaderInfo;
    }

    public boolean getSupplierInfoGroupBy(List<ConsumerInfoTable> consumerApp) {
        // True only when at least two entries differ in supplier code: A, A, B returns true on
        // reaching B, while A, A or a single entry returns false.
        if (consumerApp.size() > 1) {
            String mPreviousSupplier = consumerApp.get(0).getSupplierSortCode();
            for (ConsumerInfoTable element : consumerApp) {
                if (!mPreviousSupplier.equals(element.getSupplierSortCode())) {
                    return true;
                }
            }
        }
        return false;
    }
}
