/*
 * Each run starts a new MeterSerialNoThread, which reads the meter number off the calling thread
 * using the communication and callback held here.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

class MeterSerialNoRunnable implements Runnable {
   final InstallerFreedomCommunication communication;
   final Runnable callback;

   MeterSerialNoRunnable(InstallerFreedomCommunication communication, Runnable callback) {
      this.communication = communication;
      this.callback = callback;
   }

   public void run() {
      (new MeterSerialNoThread(this)).start();
   }
}
