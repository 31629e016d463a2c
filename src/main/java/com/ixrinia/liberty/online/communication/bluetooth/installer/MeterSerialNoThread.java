/*
 * Reads the meter's serial number over the installer's Bluetooth link on a background thread
 * started by MeterSerialNoRunnable. It sends a request and then walks the reply frames in the
 * shared response buffer. For each frame it checks a CRC chained across frames, acknowledges the
 * frame and collects its data characters, making up to two attempts. When every frame arrives
 * intact, the text becomes the meter number. On a first-time connect the number is also saved to
 * the installer consumer record and the last-connected meter record before isDGABCSupport is
 * called. The result goes to gl_MeterNo, and the finally block posts the parent's callback to the
 * communication's handler.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Enums;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.liberty.online.communication.bluetooth.JSFProtocol;
import com.ixrinia.liberty.online.controller.AppController;
import com.ixrinia.liberty.online.utils.Utils;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;
import com.ixrinia.sahajdatabase.DBModel.MeterConnectionInfoTable;

import timber.log.Timber;

class MeterSerialNoThread extends Thread {
   final MeterSerialNoRunnable parent;

   MeterSerialNoThread(MeterSerialNoRunnable parent) {
      this.parent = parent;
   }

   public void run() {
      StringBuilder meterNoBuilder = new StringBuilder();
      String meterNumber = "";
      String response = "";

      try {
         boolean found = false;
         int packetCount = 0;
         int crc = 0;

         // Request the meter number; reply frames start with C81
         for(int attempt = 0; attempt < 2 && !found; attempt++) {
            // lastFrame starts at -1 and rises by one per accepted frame, so it equals packetCount
            // only after all packetCount + 1 frames pass the CRC; each attempt resets it, the
            // collected text and the CRC.
            int lastFrame = -1;
            meterNoBuilder.setLength(0);
            crc = 0;
            // The attempt reads the buffer only when sendCommand returns an empty string; a
            // non-empty return skips the read and is shown as a toast in the finally block.
            response = parent.communication.sendCommand("E5FF10CD0D");
            if(response.isEmpty()) {
               Thread.sleep(2000L);
               if(parent.communication.Comm.getResponseBuffer().contains("C81")) {
                  found = true;
               }

               if(parent.communication.Comm.getResponseBuffer().contains("C81")) {
                  found = true;
               }

               if(found) {
                  // The character after the header holds the number of remaining frames
                  if(parent.communication.Comm.getResponseBuffer().contains("C81")) {
                     int index = parent.communication.Comm.getResponseBuffer().indexOf("C81");
                     // Only one character is read, so the count is a single decimal digit: '2'
                     // means frames 0, 1 and 2. A non-digit makes parseInt throw outside the inner
                     // try, which ends in the outer catch with gl_MeterNo cleared.
                     packetCount = Integer.parseInt(String.valueOf(parent.communication.Comm.getResponseBuffer().charAt(index + 3)));
                  }

                  for(int frame = 0; frame <= packetCount; frame++) {
                     if(!parent.communication.Comm.getResponseBuffer().contains("C81")) {
                        // If the next frame is not yet in the buffer, the loop waits 10 s once; if
                        // it is still missing, this pass is skipped without counting a frame.
                        Thread.sleep(10000L);
                     }

                     if(parent.communication.Comm.getResponseBuffer().contains("C81")) {
                        int index = parent.communication.Comm.getResponseBuffer().indexOf("C81");
                        try {
                           // A frame is 16 characters from the header: 14 of content and 2 of
                           // check value. A shorter buffer throws here, and the inner catch logs
                           // it and moves on.
                           String frameData = parent.communication.Comm.getResponseBuffer().substring(index, index + 16);
                           crc = Utils.generateChecksumCRC16(frameData.substring(0, 14), crc);
                           String crcHex = String.format("%04X", crc & 0xffff);
                           // The running CRC takes the previous frame's result as its start, and
                           // only its low byte as two hex digits is compared: for 0x1A2B that is
                           // "2B" against the frame's last two characters. A mismatch stops
                           // reading with lastFrame short of packetCount.
                           if(!crcHex.substring(2, 4).equals(frameData.substring(14, 16))) {
                              break;
                           }

                           // Acknowledge the frame so the meter sends the next one
                           String ackPacket = JSFProtocol.generateE5Packet(crcHex);
                           // Characters 6 to 13 carry data; a block of all zeros is left out, so
                           // it adds nothing to the number.
                           if(!frameData.substring(6, 14).trim().matches("[0]+")) {
                              meterNoBuilder.append(frameData.substring(6, 14));
                           }

                           // The buffer is cleared before the acknowledgement goes out, so the
                           // next header search finds the reply to it rather than the frame just
                           // handled.
                           parent.communication.Comm.clearResponseBuffer();
                           response = parent.communication.sendCommand(ackPacket);
                           Thread.sleep(1000L);
                           ++lastFrame;
                        } catch (Exception e) {
                           e.printStackTrace();
                        }
                     }
                  }

                  found = false;
               }

               // Success depends only on the count: with packetCount 1, two accepted frames take
               // lastFrame from -1 to 1 and the collected text becomes the meter number; otherwise
               // meterNumber is cleared and a second attempt may run.
               if(lastFrame == packetCount) {
                  meterNumber = Utils.convertOnlyASCII(Utils.HexToString(meterNoBuilder.toString()));
                  found = true;
               } else {
                  meterNumber = "";
               }
            }
         }

         String meterNo = meterNumber.trim();
         // Without a full read, gl_MeterNo keeps its previous value; it is cleared only when an
         // exception reaches the outer catch.
         if(found) {
            Encryption encryption = new Encryption();
            Timber.v("forFirstTimeConnect : %s", parent.communication.forFirstTimeConnect);
            // On a first-time connect, the meter number keys the installer consumer record of the
            // active registration, and a new record is created when none matches. The device name
            // is stored encrypted in the last-connected meter record but as is in the consumer
            // record.
            if(parent.communication.forFirstTimeConnect) {
               InstallerConsumerInfoTable consumerInfo = AppController.GetInstallerConsumerByMeterNumber(AppController.GetActiveAppRegistrationID(), meterNo);
               if(consumerInfo == null) {
                  consumerInfo = new InstallerConsumerInfoTable();
                  consumerInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
               }

               consumerInfo.setConnectedDeviceName(parent.communication.Comm.getDeviceName());
               consumerInfo.setConnectedDeviceAddress(parent.communication.Comm.getDeviceAddress());
               consumerInfo.setMeterNo(meterNo);

               MeterConnectionInfoTable connectionInfo = AppController.GetLastConnectedMeterInformation();
               if(connectionInfo == null) {
                  connectionInfo = new MeterConnectionInfoTable();
               }

               connectionInfo.setAppRegistrationId(AppController.GetActiveAppRegistrationID());
               connectionInfo.setCommunicationMode(Enums.CommunicationType.Bluetooth.getValue());
               connectionInfo.setDeviceMacID(parent.communication.Comm.getDeviceAddress());
               connectionInfo.setDeviceName(encryption.encrypt(parent.communication.Comm.getDeviceName()));
               connectionInfo.setMeterSerialNumber(meterNo);
               AppController.UpdateLastConnectedMeterInformation(connectionInfo);
               AppController.InsertInstallerConsumerInfo(consumerInfo, false);
               parent.communication.isDGABCSupport(meterNo, null);
            }

            parent.communication.gl_MeterNo = meterNo;
         }
      } catch (Exception e) {
         parent.communication.gl_MeterNo = "";
         e.printStackTrace();
         Utils.LogException(e);
      } finally {
         // After a frame walk, response holds the return of the last acknowledgement's
         // sendCommand; any non-empty text is shown to the user.
         if(!response.isEmpty()) {
            Shared.showToastMsg(parent.communication._context, response);
         }

         // tobj is set before posting so the shared callback runnable carries this request's
         // callback; because this runs in finally, the caller is notified on failure as well.
         parent.communication.inter_GetMeterNo_callback.tobj = parent.callback;
         parent.communication.mHandler.post(parent.communication.inter_GetMeterNo_callback);
      }
   }
}
