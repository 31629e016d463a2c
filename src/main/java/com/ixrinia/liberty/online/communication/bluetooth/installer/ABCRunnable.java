/*
 * Carries the arguments of one ABC read. When run, it starts an ABCThread that does the blocking
 * exchange, so the calling thread returns at once.
 */
package com.ixrinia.liberty.online.communication.bluetooth.installer;

class ABCRunnable implements Runnable {
   final InstallerFreedomCommunication communication;
   final boolean isMain;
   final String meterNumber;
   final boolean disconnect;
   final Runnable callback;

   ABCRunnable(InstallerFreedomCommunication communication, boolean isMain, String meterNumber, boolean disconnect, Runnable callback) {
      this.communication = communication;
      this.isMain = isMain;
      this.meterNumber = meterNumber;
      this.disconnect = disconnect;
      this.callback = callback;
   }

   /**
    * Each run starts a new thread, so running it twice reads twice.
    */
   public void run() {
      (new ABCThread(this)).start();
   }
}
