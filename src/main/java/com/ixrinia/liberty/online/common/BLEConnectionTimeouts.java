/*
 * Groups Bluetooth LE timing values. Instances come only from getBLETimeoutParameters, which sets
 * the two packet delays by meter priority, while the other fields keep their defaults.
 */
package com.ixrinia.liberty.online.common;

public class BLEConnectionTimeouts {

    public long interPacketSendDelayinMilliSecond;
    public long firstPacketSendDelay;
    public int mDeviceReadWriteTimeOut = 10000;

    public long connectionWaitingTime = 1000;

    public long connectionRetryWaitingTime = 100;

    /**
     * This is static, so it is shared by all instances and is not set by the factory.
     */
    public static long waitTimeForPriorityDevice = 2000;

    private BLEConnectionTimeouts(){

    }

    /**
     * Priority meters get 400 for both the first-packet delay and the delay between packets; all
     * other meters get 50.
     */
    public static BLEConnectionTimeouts getBLETimeoutParameters(boolean isPriorityMeter){
        BLEConnectionTimeouts bleConnectionTimeouts = new BLEConnectionTimeouts();

        if(isPriorityMeter){
            bleConnectionTimeouts.interPacketSendDelayinMilliSecond = 400;
            bleConnectionTimeouts.firstPacketSendDelay = 400;
        }else{
            bleConnectionTimeouts.interPacketSendDelayinMilliSecond = 50;
            bleConnectionTimeouts.firstPacketSendDelay = 50;
        }

        return bleConnectionTimeouts;
    }
}
