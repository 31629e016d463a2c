/*
 * Reads one month's ABC token, main or aux, from a meter and stores it through AppController, then
 * goes on to the other kind and finally posts the caller's callback. It sends the request up to
 * three times, then pulls the reply frame by frame from the shared response buffer, checks each
 * frame's CRC byte, acknowledges it and keeps its payload. The isMainABCget and isAUXABCget flags
 * on the shared communication object record which kinds have been handled. The callback is posted
 * only when both flags are true.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerMeterReadingTable;

import java.util.Date;

class ABCThread extends Thread {
   final ABCRunnable parent;

   ABCThread(ABCRunnable parent) {
      this.parent = parent;
   }

   public void run() {
      String response = "";
      Enums.MeterReadingType readingType = parent.isMain ? Enums.MeterReadingType.Main : Enums.MeterReadingType.Aux;
      // This is checked again in the finally block, after a possible insert, to decide whether to
      // go on to the aux token.
      boolean alreadyRead = AppController.IsABCAlreadyReadForCurrentMonth(parent.meterNumber, readingType.toString());
      // This may be null; the DG decision in the finally block then asks the meter.
      InstallerConsumerInfoTable consumerInfo = AppController.GetInstallerConsumerByMeterNumber(AppController.GetActiveAppRegistrationID(), parent.meterNumber);
      StringBuilder abcBuilder = new StringBuilder();

      try {
         // Reply frames start with C84 for the main ABC and C88 for the aux ABC
         String header = "C84";
         // Each flag is set before the read, so the kind counts as handled even if no token
         // arrives; the finally block relies on this to stop chaining.
         if(!parent.isMain) {
            header = "C88";
            parent.communication.isAUXABCget = true;
         } else {
            parent.communication.isMainABCget = true;
         }

         // An already-read month skips straight to the finally block, which still chains and posts
         // the callback.
         if(!alreadyRead) {
            Shared.showProgressMessage(parent.communication._context, parent.communication._context.getString(R.string.getABCDialogMsg));
            int waitCount = 0;
            int attempt = 0;
            boolean headerFound = false;

            while(attempt < 3 && !headerFound) {
               if(parent.isMain) {
                  response = parent.communication.sendCommand("E5FF40CD0D");
               } else {
                  response = parent.communication.sendCommand("E5FF80CD0D");
               }

               Thread.sleep(500L);

               try {
                  // The wait counter is shared by all attempts
                  while(!parent.communication.Comm.getResponseBuffer().contains(header)) {
                     Thread.sleep(500L);
                     // 40 polls of 500 ms make about 20 s in all. Once they are spent, each later
                     // attempt breaks after one poll and adds about 1 s.
                     if(++waitCount >= 40) {
                        break;
                     }
                  }

                  if(parent.communication.Comm.getResponseBuffer().contains(header)) {
                     headerFound = true;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }

               ++attempt;
            }

            if(headerFound) {
               Thread.sleep(200L);
               // The character after the header holds the number of remaining frames
               int packetCount;
               if(parent.communication.Comm.getResponseBuffer().contains(header)) {
                  int index = parent.communication.Comm.getResponseBuffer().indexOf(header);
                  // Only one character is read, so there are at most 9 more frames. A non-digit
                  // throws NumberFormatException, which the outer catch takes, ending the read.
                  packetCount = Integer.parseInt(String.valueOf(parent.communication.Comm.getResponseBuffer().charAt(index + 3)));
               } else {
                  packetCount = 0;
               }

               int lastFrame = -1;
               String frameData = "";
               int crc = 0;

               // This reads packetCount + 1 frames; a count of 2 reads three.
               for(int frame = 0; frame <= packetCount; frame++) {
                  int frameWait = 0;
                  while(!parent.communication.Comm.getResponseBuffer().contains(header)) {
                     Thread.sleep(500L);
                     if(++frameWait >= 40) {
                        break;
                     }
                  }

                  // A frame that never arrives is skipped without being counted, so lastFrame
                  // falls short and the token is dropped.
                  if(!parent.communication.Comm.getResponseBuffer().contains(header)) {
                     continue;
                  }

                  int index = parent.communication.Comm.getResponseBuffer().indexOf(header);
                  Thread.sleep(500L);

                  try {
                     // A frame is 16 characters from its header: 4 for the header and count, 10 of
                     // payload, then 2 holding the CRC's low byte.
                     frameData = parent.communication.Comm.getResponseBuffer().substring(index, index + 16);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }

                  // The CRC covers the first 14 characters, with the previous frame's result
                  // passed in as the start value.
                  crc = Utils.generateChecksumCRC16(frameData.substring(0, 14), crc);
                  String crcHex = String.format("%04X", crc & 0xffff);
                  // On a mismatch the loop stops; lastFrame then stays below packetCount and no
                  // token is saved.
                  if(!crcHex.substring(2, 4).equals(frameData.substring(14, 16))) {
                     break;
                  }

                  // Acknowledge the frame so the meter sends the next one
                  String ackPacket = JSFProtocol.generateE5Packet(crcHex);
                  abcBuilder.append(frameData.substring(4, 14));
                  // The buffer is cleared before the ack, so the next header found belongs to the
                  // next frame, not this one.
                  parent.communication.Comm.clearResponseBuffer();
                  ++lastFrame;
                  parent.communication.sendCommand(ackPacket);
                  frameData = "";
               }

               String abcToken;
               // lastFrame starts at -1 and rises once for each good frame, so it equals
               // packetCount only when every frame passed.
               if(lastFrame == packetCount) {
                  abcToken = Utils.ReverseByteWise(abcBuilder.toString());
                  if(abcToken.trim().matches("[0]+")) {
                     abcToken = "No ABC generated for this month.";
                  }
               } else {
                  abcToken = "";
               }

               // Only a real token is saved; an empty or all-zero result shows the not-generated
               // toast instead.
               if(!abcToken.equals("") && !abcToken.equals("No ABC generated for this month.")) {
                  InstallerMeterReadingTable meterReadingDetails = new InstallerMeterReadingTable();
                  meterReadingDetails.setABCToken(abcToken);
                  meterReadingDetails.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
                  meterReadingDetails.setLocalId(parent.communication.mLocalId);
                  meterReadingDetails.setMeterSerialNumber(parent.meterNumber);
                  meterReadingDetails.setReadingType(readingType.toString());
                  meterReadingDetails.setMonth(Utils.formatDateTime(new Date(), "MMM-yyyy"));
                  meterReadingDetails.setReadingDate(Utils.getCurrentDate());
                  meterReadingDetails.setReason(Enums.SyncStatus.NotSync.toString());
                  meterReadingDetails.setSyncStatus(Enums.SyncStatus.NotSync.toString());
                  AppController.InsertUpdateInstallerMeterReadInformation(meterReadingDetails);
               } else {
                  Shared.showToastMsg(parent.communication._context, parent.communication._context.getString(R.string.abcNotGenrated));
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // After the main ABC, read the aux ABC when the meter supports DG; after the aux ABC, make sure the main one is read
         if(parent.isMain) {
            if(AppController.IsABCAlreadyReadForCurrentMonth(parent.meterNumber, readingType.toString())) {
               // An isDGSupport of 2 means unsupported and 1 means supported; 0 or a missing
               // consumer asks the meter through isDGABCSupport.
               boolean dgSupported = consumerInfo != null && consumerInfo.getIsDGSupport() != 2;

               if(!(consumerInfo != null && consumerInfo.getIsDGSupport() != 0)) {
                  dgSupported = parent.communication.isDGABCSupport(parent.meterNumber, null);
               }

               // Otherwise the aux flag is set, so both flags can be true and the callback posted.
               if(dgSupported && !parent.communication.isAUXABCget) {
                  parent.communication.getABC(parent.meterNumber, false, parent.disconnect, parent.callback);
               } else {
                  parent.communication.isAUXABCget = true;
               }
            } else {
               // With no main token stored for this month, the aux read is skipped.
               parent.communication.isAUXABCget = true;
            }
         } else if(!parent.isMain && !parent.communication.isMainABCget) {
            // An aux read goes on to the main read if the main one has not been handled yet.
            parent.communication.getABC(parent.meterNumber, true, parent.disconnect, parent.callback);
         }

         InstallerFreedomCommunication.isShouldbeDisconectFreedom = parent.disconnect;
         // Nothing is posted while either flag is false.
         if(parent.communication.isMainABCget && parent.communication.isAUXABCget) {
            if(!response.isEmpty()) {
               Shared.showToastMsg(parent.communication._context, response);
            }

            // The callback is handed over through the shared runnable's tobj and runs on the
            // handler's thread.
            parent.communication.inter_getABC_callback.tobj = parent.callback;
            parent.communication.mHandler.post(parent.communication.inter_getABC_callback);
         }
      }
   }
}
