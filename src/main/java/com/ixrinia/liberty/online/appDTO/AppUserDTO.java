/*
 * Holds the signed-in user's consumer and installer sessions and answers questions over them:
 * which session is default, which menus are permitted, which supply types exist, which
 * registration id owns a meter and which base URL belongs to a session. Menu lists are built from
 * a comma-separated menuCsv, taken from the default session or from a named consumer, and filtered
 * through a fixed allow set, with IHD entries gated separately. The default-session getters mark
 * the first entry default when none is, so later calls and getAppMenu return the same session.
 * Lookups by registration id return null, and the meter lookup returns 0, when nothing matches.
 */
package com.ixrinia.liberty.online.appDTO;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.ixrinia.liberty.online.common.DBHelper;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.webAPI.enums.ApiEnums;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import timber.log.Timber;

public class AppUserDTO {

    /**
     * Selects which session list getAppMenu and getAppRegistrationIdByMeterNumber use; getAppMenu
     * switches on it directly, so it must be set before that call, since a switch on a null enum
     * throws NullPointerException, while the meter lookup handles null by searching the consumer
     * list.
     */
    public Enums.AppUserType appUserType;
    public List<ConsumerAppDTO> consumerAppDTOList;
    public List<InstallerAppDTO> installerAppDTOList;
    public String sumoHesUrl;
    /**
     * Both parts default to empty strings so getPhoneNumber yields "" rather than the text "null"
     * when they were never set.
     */
    public String phoneNo = "";
    public String countryCode = "";
    public String otp;
    public String meterNo;

    public String installerUserId;
    public String installerPassword;
    /**
     * Keyed by appRegistrationId and read by getSumoHesUrl(long); this per-session table is
     * separate from the single sumoHesUrl field above.
     */
    public Hashtable<Long, String> baseUrlHashTable;


    /**
     * Builds the permitted menu list from the default session of the current user type; Unknown, a
     * missing session, or an empty csv all give an empty list, never null.
     */
    public List<Enums.AppMenu> getAppMenu() {
        String menuCsv = "";
        switch (appUserType) {

            case Unknown:
                return new ArrayList<>();
            case Installer:
                InstallerAppDTO installerAppDTO = getDefaultInstallerSession();
                if(installerAppDTO!=null)
                     menuCsv = installerAppDTO.menuCsv;
                break;
            case RegisteredConsumer:
            case OfflineConsumer:
            case SecondaryConsumer:
                ConsumerAppDTO consumerAppDTO = getDefaultConsumerSession();
                if(consumerAppDTO!=null)
                    menuCsv = consumerAppDTO.menuCsv;
                break;
            default:
                break;
        }
        if (!menuCsv.isEmpty()) {
            List<Enums.AppMenu> permission = new ArrayList<>();
            // Splitter does not trim, so "1, 2" yields " 2", which parseInt rejects, and "1,,2"
            // yields an empty element; both entries are dropped by the catch below.
            java.lang.Iterable<String> Menu = Splitter.on(",").split(menuCsv);
            List<String> menuList = Lists.newArrayList(Menu);
            for (String menu : menuList) {
                try {
                    int currentMenuId = Integer.parseInt(menu);
                    Enums.AppMenu currentMenu = Enums.AppMenu.valueOf(currentMenuId);
                    // An id that resolves but is not in this allow set falls to default and is
                    // left out; for example "5,abc,7" keeps 5 and 7 only if both are listed, and
                    // "abc" is dropped.
                    switch (currentMenu) {
                        case ConnectDevice:
                        case OfflineRecharge:
                        case MeterInstallationOnMobileApp:
                        case ViewInstallationJobsOnMobileApp:
                        case AppPaymentHistory:
                        case AppNotifications:
                        case MeterRechargeHistory:
                        case VendingOnMobileApp:
                        case ReissueVendTokenConsumerApp:
                        case ReissueVendTokenInstallerApp:
                        case FTAManagement:
                        case ABCCodeMobileAppTransaction:
                        case AppManageAccount:
                        case AddConsumerSlaveUser:
                        case DeleteConsumerSlaveUser:
                        case ViewConsumerSlaves:
                        case MeterReplacementOnMobileApp:
                        case MeterRemovalSettlement:
                        case MeterResetTransaction:
                        case MeterResetTransactionHistory:
                        case ReduceLoadLimit:
                        case SupplyControlCodeTransaction:
                        case SupplyControlTransactionHistory:
                        case RetainCreditTransactionHistory:
                        case ProcessRefund:
                        case RefundCodeTransactionHistory:
                        case AppDeveloperMenu:

                        case AppShareLogsOnMail:
                            permission.add(Enums.AppMenu.valueOf(Integer.parseInt(menu)));
                            break;
                        case AppIHDConnect:
                        case AppBackgroundIHDService:
                            // The IHD gate here reads the app-wide communication type, not the
                            // session's own bluetoothProtocol as getSpecificAppMenu does.
                            if (AppController.GetCommunicationType() == Enums.CommunicationType.BLE) {
                                permission.add(Enums.AppMenu.valueOf(Integer.parseInt(menu)));
                            }
                            break;
                        default:
                            break;
                    }

                } catch (Exception ex) {

                }
            }
            return permission;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Linear scan returning the first session with a matching id; null when the list is missing,
     * empty or has no match.
     */
    public ConsumerAppDTO getSpecificConsumerSession(long appRegistrationId) {
        if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
            for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                if (consumerAppDTO.appRegistrationId == appRegistrationId) {
                    return consumerAppDTO;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match scan as getSpecificConsumerSession, over the installer sessions.
     */
    public InstallerAppDTO getSpecificInstallerSession(long appRegistrationId) {
        if (installerAppDTOList != null && installerAppDTOList.size() > 0) {
            for (InstallerAppDTO consumerAppDTO : installerAppDTOList) {
                if (consumerAppDTO.appRegistrationId == appRegistrationId) {
                    return consumerAppDTO;
                }
            }
        }
        return null;
    }

    /**
     * The first session flagged isDefault wins even if several are flagged; for [A(false),
     * B(true), C(true)] it returns B.
     */
    public ConsumerAppDTO getDefaultConsumerSession() {
        if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
            boolean defaultFound = false;
            ConsumerAppDTO consumerAppDTO = null;
            for (ConsumerAppDTO consumerAppDTO1 : consumerAppDTOList) {
                if (consumerAppDTO1.isDefault) {
                    defaultFound = true;
                    consumerAppDTO = consumerAppDTO1;
                    break;
                }
            }
            // With no flagged session, element 0 is flagged in place and returned, so for
            // [A(false), B(false)] A becomes default and stays so on later calls.
            if (!defaultFound) {
                consumerAppDTOList.get(0).isDefault = true;
                consumerAppDTO = consumerAppDTOList.get(0);
            }

            return consumerAppDTO;
        }
        return null;

    }

    /**
     * Same rule as getDefaultConsumerSession: first flagged installer wins, otherwise element 0 is
     * flagged in place and returned.
     */
    public InstallerAppDTO getDefaultInstallerSession() {
        if (installerAppDTOList != null && installerAppDTOList.size() > 0) {
            InstallerAppDTO installerAppDTO = null;
            boolean defaultFound = false;
            for (InstallerAppDTO installerAppDTO1 : installerAppDTOList) {
                if (installerAppDTO1.isDefault) {
                    defaultFound = true;
                    installerAppDTO = installerAppDTO1;
                    break;
                }
            }
            if (!defaultFound) {
                installerAppDTOList.get(0).isDefault = true;
                installerAppDTO = installerAppDTOList.get(0);
            }
            return installerAppDTO;
        }
        return null;
    }

    /**
     * Needs a default consumer session whose meterData and GeneralInformation are present, or a
     * NullPointerException follows; the version is narrowed to short before widening to int.
     */
    public int getAppVersion() {
        return getDefaultConsumerSession().meterData.GeneralInformation.version.shortValue();
    }



    /**
     * Joins the two parts with no separator, so country code "1" and number "5550100" give
     * "15550100".
     */
    public String getPhoneNumber(){
        return String.format("%s%s",countryCode,phoneNo);
    }

    /**
     * Collects distinct supply types in order of first appearance; returns null when there are no
     * consumers, and a supplyType string that valueOf cannot convert propagates since nothing here
     * catches it.
     */
    public List<ApiEnums.SupplyType> getConsumerSupplyTypeList(){
        if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
            List<ApiEnums.SupplyType> supTypeList = new ArrayList<>();

            for (ConsumerAppDTO consumerAppDTO1 : consumerAppDTOList) {
                if(!supTypeList.contains(ApiEnums.SupplyType.valueOf(consumerAppDTO1.supplyType))){
                    supTypeList.add(ApiEnums.SupplyType.valueOf(consumerAppDTO1.supplyType));
                }
            }
            return supTypeList;
        }
        return null;
    }


    /**
     * Uses the named consumer's own appUserType, so an unknown id, an Unknown type or any type not
     * listed leaves the csv empty and returns an empty list.
     */
    public List<Enums.AppMenu> getSpecificAppMenu(long appRegistrationId) {
        String menuCsv = "";
        ConsumerAppDTO consumerAppDTO = getSpecificConsumerSession(appRegistrationId);
        if (consumerAppDTO != null) {
            switch (consumerAppDTO.appUserType) {

                case Unknown:
                    return new ArrayList<>();

                case RegisteredConsumer:
                case OfflineConsumer:
                case SecondaryConsumer:
                    menuCsv = consumerAppDTO.menuCsv;
                    break;
                default:
                    break;
            }
        }
        if (!menuCsv.isEmpty()) {
            List<Enums.AppMenu> permission = new ArrayList<>();
            java.lang.Iterable<String> Menu = Splitter.on(",").split(menuCsv);
            List<String> menuList = Lists.newArrayList(Menu);
            for (String menu : menuList) {
                try {
                    int currentMenuId = Integer.parseInt(menu);
                    Enums.AppMenu currentMenu = Enums.AppMenu.valueOf(currentMenuId);

                    // Menus are matched by name against the same set that getAppMenu allows
                    switch (currentMenu) {
                        case ConnectDevice:
                        case OfflineRecharge:
                        case MeterInstallationOnMobileApp:
                        case ViewInstallationJobsOnMobileApp:
                        case AppPaymentHistory:
                        case AppNotifications:
                        case MeterRechargeHistory:
                        case VendingOnMobileApp:
                        case ReissueVendTokenConsumerApp:
                        case ReissueVendTokenInstallerApp:
                        case FTAManagement:
                        case ABCCodeMobileAppTransaction:
                        case AppManageAccount:
                        case AddConsumerSlaveUser:
                        case DeleteConsumerSlaveUser:
                        case ViewConsumerSlaves:
                        case MeterReplacementOnMobileApp:
                        case MeterRemovalSettlement:
                        case MeterResetTransaction:
                        case MeterResetTransactionHistory:
                        case ReduceLoadLimit:
                        case SupplyControlCodeTransaction:
                        case SupplyControlTransactionHistory:
                        case RetainCreditTransactionHistory:
                        case ProcessRefund:
                        case RefundCodeTransactionHistory:
                        case AppDeveloperMenu:
                        case AppShareLogsOnMail:
                            permission.add(Enums.AppMenu.valueOf(Integer.parseInt(menu)));
                            break;
                        case AppIHDConnect:
                        case AppBackgroundIHDService:
                            // IHD menus are kept only for consumers on the DLMS Bluetooth
                            // protocol.
                            switch (consumerAppDTO.bluetoothProtocol) {
                                case DLMS:
                                    permission.add(Enums.AppMenu.valueOf(Integer.parseInt(menu)));
                                    break;
                                // Any other protocol leaves the IHD entry out; a null protocol
                                // throws at the switch and the catch drops the entry.
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }

                } catch (Exception ex) {

                }
            }
            return permission;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Reads captions from the database through DBHelper rather than from consumerAppDTOList.
     */
    public ConsumerAppDTO getSpecificConsumerCaptions(long appRegistrationId) {
        return DBHelper.GetCaptions(appRegistrationId);
    }

    /**
     * Returns an empty list when no consumer matches, but null when the list is missing or empty,
     * or when converting any supplyType throws, which is logged through Timber.
     */
    public List<ConsumerAppDTO> getFuelSpecificConsumers(ApiEnums.SupplyType supplyType) {
        try {
            if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
                List<ConsumerAppDTO> result = new ArrayList<>();
                for (ConsumerAppDTO consumerAppDTO : consumerAppDTOList) {
                    if (ApiEnums.SupplyType.valueOf(consumerAppDTO.supplyType) == supplyType) {
                        result.add(consumerAppDTO);
                    }
                }
                return result;
            }
            return null;
        } catch (Exception ex) {
            Timber.e(ex);
            return null;
        }
    }


    /**
     * Returns 0 when no session owns the meter; meter numbers are compared with exact,
     * case-sensitive equals.
     */
    public long getAppRegistrationIdByMeterNumber(String meterNumber) {
        long appRegistrationId = 0;
        Encryption encryption = new Encryption();
        if (appUserType != null) {
            switch (appUserType) {
                case Installer:
                    if (installerAppDTOList != null && installerAppDTOList.size() > 0) {
                        for (InstallerAppDTO userInstaller : installerAppDTOList) {
                            // For installers each session's consumers are fetched through
                            // AppController, and the matching consumer row's own appRegistrationId
                            // is returned at once from the nested loops.
                            List<InstallerConsumerInfoTable> consumerList = AppController.GetInstallerSpecificConsumers(userInstaller.appRegistrationId);
                            if (consumerList != null && consumerList.size() > 0) {
                                for (InstallerConsumerInfoTable tbl : consumerList) {
                                    if (tbl.getMeterNo().equals(meterNumber)) {
                                        return tbl.getAppRegistrationId();
                                    }
                                }
                            }
                        }
                    }
                    break;
                case Unknown:

                    // Unknown users never match, so the result stays 0.
                    break;
                case RegisteredConsumer:
                case OfflineConsumer:
                case SecondaryConsumer:
                    if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
                        for (ConsumerAppDTO consumer : consumerAppDTOList) {
                            // Consumer sessions return the first session whose meterNo matches.
                            if (consumer.meterNo.equals(meterNumber)) {
                                appRegistrationId = consumer.appRegistrationId;
                                break;
                            }
                        }
                    }
                    break;
            }
        }else{
            if (consumerAppDTOList != null && consumerAppDTOList.size() > 0) {
                for (ConsumerAppDTO consumer : consumerAppDTOList) {
                    if (consumer.meterNo.equals(meterNumber)) {
                        appRegistrationId = consumer.appRegistrationId;
                        break;
                    }
                }
            }
        }

        return appRegistrationId;
    }

    /**
     * Returns null when the table was never set or holds no entry for the id; the long is
     * autoboxed to the Long key.
     */
    public String getSumoHesUrl(long appRegistrationId){
        String result = null;
        if(baseUrlHashTable !=null){
            result = baseUrlHashTable.get(appRegistrationId);
        }
        return result;
    }
}
