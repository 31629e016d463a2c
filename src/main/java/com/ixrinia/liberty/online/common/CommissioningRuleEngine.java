/*
 * Chooses the next commissioning step from network parameters read from a WAN module. GetNextStep
 * first requires complete parameters and then compares the active antenna with the preferred one.
 * After that it rates the quality index through GetNetworkQualityIndex and decodes the module
 * status bitmask into failure conditions through GetPendingParameters. The isdefault flag decides
 * whether a bad result gives a final outcome (ask for a no-WAN install, or ask to switch antenna)
 * or simply asks for the parameters again. Whether the user may be asked to switch antenna comes
 * from the installer record of the active app registration.
 */
package com.ixrinia.liberty.online.common;

import com.ixrinia.liberty.online.appDTO.ihd.CommissioningNextStep;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkParameters;
import com.ixrinia.liberty.online.appDTO.ihd.NetworkQualityIndex;
import com.ixrinia.liberty.online.appDTO.ihd.WanModuleStatusBitMask;
import com.ixrinia.liberty.online.commsLibrary.protocol.dlms.enums.DataEnums;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerInfoTable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class CommissioningRuleEngine {

    /**
     * Returns false when no installer record exists for the active registration, so the user is
     * then never offered an antenna switch.
     */
    private static boolean CheckForSwitchAnteena() {
        boolean Allowed = false;
        InstallerInfoTable installerInfoTable_iht = AppController.GetDBInstallerModel(AppController.GetActiveAppRegistrationID());
        if (installerInfoTable_iht != null) {
            Allowed = installerInfoTable_iht.getIsAllowedSwitchAntenna();
        }
        return Allowed;
    }

    public static CommissioningNextStep GetNextStep(NetworkParameters networkParameters, DataEnums.WANAntennaType preferedAntennaType, boolean isdefault) {
        boolean isAllWSEPacketsPending = true;
        WanModuleStatusBitMask cond1=  WanModuleStatusBitMask.Gateway_unable_to_communicate_with_WSE_on_UDP;
        WanModuleStatusBitMask cond2= WanModuleStatusBitMask.Check_Gateway_by_WSE_failed;
        WanModuleStatusBitMask cond3= WanModuleStatusBitMask.Check_Meter_by_WSE_failed;
        // These three conditions together mark every WSE check as failing, and they are tested as
        // a group further down.
        List<WanModuleStatusBitMask> allWSEModuleBitMaskPacketConditions_list = Arrays.asList(cond1,cond2,cond3);
        List<WanModuleStatusBitMask> AllowedWSEModuleBitMaskPacketConditions_list = new ArrayList<>(allWSEModuleBitMaskPacketConditions_list);


        // If the network parameters are not supported or not completely avalable then get them again.
        if (networkParameters == null) {
            return CommissioningNextStep.GetNetworkParams;

        } else {
            // The quality index must be present before the antenna check, because a missing one
            // always leads to fetching the parameters again.
            if (networkParameters.getNetwork_Quality_Index() == null) {
                return CommissioningNextStep.GetNetworkParams;
            }
        }

        if(networkParameters.getWan_Antenna_Type()==null)
            return CommissioningNextStep.InvalidAntennaType;
        else
        {
            DataEnums.WANAntennaType wanAntennaType = networkParameters.getWan_Antenna_Type();

            Timber.v("Actual WAN Antenna Type : %s", wanAntennaType);
            // When an external antenna is active but the internal one is preferred, the switch
            // happens before quality is rated at all. The opposite mismatch falls through to the
            // normal checks.
            if (networkParameters.getWan_Antenna_Type()==DataEnums.WANAntennaType.ExternalAntenna && preferedAntennaType==DataEnums.WANAntennaType.InternalAntenna)
            {
                return CommissioningNextStep.SwitchToInternalAntennaWithoutUserInteraction;
            }
        }

            if (networkParameters.getNetwork_Quality_Index() == null) {
            return CommissioningNextStep.GetNetworkParams;
        }

        // The bitmask must be present, because GetPendingParameters unboxes it.
        if (networkParameters.getModule_Status_Bitmask() == null) {
            return CommissioningNextStep.GetNetworkParams;
        }

        // Ratings outside 0..99 come back null, which is not PoorNetwork, so such a value passes
        // this gate.
        NetworkQualityIndex networkQualityIndex = GetNetworkQualityIndex(networkParameters.getNetwork_Quality_Index().intValue());

        // For example, an index of 5 is poor: with isdefault it ends in an antenna-switch request
        // or a no-WAN install, and without it the parameters are fetched again.
        if (networkQualityIndex == NetworkQualityIndex.PoorNetwork) {

            if (isdefault) {
                DataEnums.WANAntennaType wanAntennaType = networkParameters.getWan_Antenna_Type();

                // On the internal antenna with switching allowed, ask the user to switch to the external antenna.
                if (wanAntennaType == DataEnums.WANAntennaType.InternalAntenna && CheckForSwitchAnteena())
                    return CommissioningNextStep.SwitchToExternalAntennaWithUserInteraction;
                else {
                    return CommissioningNextStep.AskForNoWanInstallation;
                }

            }
            return CommissioningNextStep.GetNetworkParams;
        }


        // Check for the module status for the following pending status,
        //Gateway_unable_to_communicate_with_WAN_engine,
        //Gateway_unable_to_fetch_SIM_info,
        //Gateway_unable_to_get_IP_from_network,
        //Gateway_unable_to_register_on_network,
        //Gateway_unable_to_communicate_with_WSE_on_UDP
        //Wrong_APN_or_APN_not_configured,
        //Gateway_failed_to_resolve_DNS,
        //Check_Gateway_by_WSE_failed,
        //Check_Meter_by_WSE_failed,


        List<WanModuleStatusBitMask> pendingList = GetPendingParameters(networkParameters.getModule_Status_Bitmask());

        // This branch fires only when exactly three conditions are pending and they are the three
        // WSE ones; e.g. with a fourth condition set, the size check fails and the generic pending
        // rule below applies instead.
        if (pendingList != null && pendingList.size() == allWSEModuleBitMaskPacketConditions_list.size()) {
                for (WanModuleStatusBitMask thiscon: AllowedWSEModuleBitMaskPacketConditions_list) {

                    if (!pendingList.contains(thiscon))  {
                        isAllWSEPacketsPending=false;
                        break;
                    }
                }

                if(isAllWSEPacketsPending){

                    if(isdefault) {
                        DataEnums.WANAntennaType wanAntennaType = networkParameters.getWan_Antenna_Type();

                        // On the internal antenna with switching allowed, ask the user to switch to the external antenna.
                        if (wanAntennaType == DataEnums.WANAntennaType.InternalAntenna && CheckForSwitchAnteena())
                            return CommissioningNextStep.SwitchToExternalAntennaWithUserInteraction;
                        else
                            return CommissioningNextStep.AskForNoWanInstallation;
                    }else{
                        return CommissioningNextStep.GetNetworkParams;
                    }

                }
        }



        // Any other pending condition means no antenna switch is offered; a default run asks for a
        // no-WAN install.
        if (pendingList != null && pendingList.size() > 0 ) {

            if(isdefault){
                return CommissioningNextStep.AskForNoWanInstallation;
            }else{
                return CommissioningNextStep.GetNetworkParams;
            }

        } else if ((pendingList != null && pendingList.size() > 0) || networkQualityIndex == NetworkQualityIndex.PoorNetwork) {

            if(isdefault){
                return CommissioningNextStep.EndCommissioningWithFailure;
            }
            else{
                return CommissioningNextStep.GetNetworkParams;
            }
        } else {
            // Success is reached when nothing is pending and the rating is not poor, which
            // includes Medium, Good, Reserved, Unknown or a null rating.
            return CommissioningNextStep.EndCommissioningWithSuccess;
        }

    }


    /**
     * Callers must pass a non-null bitmask, since putLong unboxes it; GetNextStep checks for null
     * before calling.
     */
    public static List<WanModuleStatusBitMask> GetPendingParameters(Long moduleStatusBitmask) {

        List<WanModuleStatusBitMask> wanModuleStatusBitMaskList = null;

        // ByteBuffer writes big-endian, so the least significant byte ends up last in the array.
        ByteBuffer ByteBuffer = java.nio.ByteBuffer.allocate(8);

        ByteBuffer.putLong(moduleStatusBitmask);

        byte booleanbuffer[] = ByteBuffer.array();

        if (booleanbuffer != null) {
            wanModuleStatusBitMaskList = new ArrayList<>();
            List<Long> BitMsk_List = new ArrayList<>();
            // To extract bits of each byte as boolean value.
            long id=0;
            // Walking the bytes from last to first, and each byte's bits from 0 to 7, numbers the
            // bits 0..63 from the least significant end; e.g. 0b101 yields positions 0 and 2.
            for (int j = booleanbuffer.length - 1; j >= 0; j--) {
                for (int i = 0; i < 8; i++) {
                    boolean b = (booleanbuffer[j] & (1 << i)) != 0;
                    if(b){
                        BitMsk_List.add(id);
                    }
                    id++;
                }
            }

          if (BitMsk_List.size() > 0)
          {
              for (long pos: BitMsk_List) {
                  WanModuleStatusBitMask thispendingcondition;
                  // Only positions 0..8 are mapped to named conditions; higher bits become
                  // Reserved and are dropped by the switch's default case.
                  if(pos> 8)
                          thispendingcondition = WanModuleStatusBitMask.Reserved;
                  else
                      thispendingcondition = WanModuleStatusBitMask.valueOf(pos);

                  // Only the listed conditions are collected, so any other value that valueOf
                  // returns is ignored.
                  switch(thispendingcondition)
                  {
                      case Check_Gateway_by_WSE_failed:
                          wanModuleStatusBitMaskList.add(thispendingcondition);
                          break;

                      case Check_Meter_by_WSE_failed:
                          wanModuleStatusBitMaskList.add(thispendingcondition);
                          break;

                      case Gateway_failed_to_resolve_DNS:
                          wanModuleStatusBitMaskList.add(thispendingcondition);
                          break;

                      case Gateway_unable_to_communicate_with_WAN_engine:
                          wanModuleStatusBitMaskList.add(thispendingcondition);
                          break;

                      case Gateway_unable_to_communicate_with_WSE_on_UDP:
                          wanModuleStatusBitMaskList.add(thispendingcondition);
                          break;

                      case Gateway_unable_to_fetch_SIM_info:
                          wanModuleStatusBitMaskList.add(thispendingcondition);
                          break;

                      case Gateway_unable_to_get_IP_from_network:
                          wanModuleStatusBitMaskList.add(thispendingcondition);
                          break;

                      case Gateway_unable_to_register_on_network:
                          wanModuleStatusBitMaskList.add(thispendingcondition);
                          break;

                      case Wrong_APN_or_APN_not_configured:
                          wanModuleStatusBitMaskList.add(thispendingcondition);
                          break;

                      default:
                          break;
                  }
              }
          }

        }

        // When no mapped bit is set the list is empty, and GetNextStep then treats the module as
        // having nothing pending.
        return wanModuleStatusBitMaskList;
    }

    /**
     * The ranges are 0..6 poor, 7..19 medium, 20..31 good, 32..98 reserved and 99 unknown, with
     * anything else null; e.g. 15 gives MediumNetwork. The Integer is unboxed, so it must not be
     * null.
     */
    public static NetworkQualityIndex GetNetworkQualityIndex(Integer quality_Index) {
        if (quality_Index >= 0 && quality_Index <= 6)
            return NetworkQualityIndex.PoorNetwork;
        else if (quality_Index >= 7 && quality_Index <= 19)
            return NetworkQualityIndex.MediumNetwork;
        else if (quality_Index >= 20 && quality_Index <= 31)
            return NetworkQualityIndex.GoodNetwork;
        else if (quality_Index >= 32 && quality_Index <= 98)
            return NetworkQualityIndex.Reserved;
        else if (quality_Index == 99)
        {
            return NetworkQualityIndex.UnknownNetwork;
        }
        else
            return null;
    }


}
