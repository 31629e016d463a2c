/*
 * Connects a master Smap and a slave Smap, each over its own MlpCore, through two in-memory byte
 * queues, and sends one message large enough to be split in each direction. The exchange includes
 * acknowledgements and next-part requests, so both ends must run at once. The meter side therefore
 * runs on a worker thread while the app side runs on the test thread. After reassembly, each
 * received message's header fields and payload bytes are compared with what was sent.
 */
package com.ixrinia.liberty.online.commsLibrary.protocol.smap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixrinia.liberty.online.commsLibrary.interfaces.IConnection;
import com.ixrinia.liberty.online.commsLibrary.protocol.mlp.MlpCore;
import com.ixrinia.liberty.online.commsLibrary.protocol.smap.common.CommonEnum;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SMAP messages between two Smap/MlpCore ends over an in-memory link: more than one SMAP fragment
 * (96 bytes) and many MLP parts (16 bytes) each way, with their acknowledgements and next-part
 * requests.
 */
public class SmapTest {

    /**
     * One end of a byte pipe pair.
     */
    private static final class PipeEnd implements IConnection {
        /**
         * The bytes this end reads. For the other end, the same queue object is its out queue.
         */
        private final BlockingQueue<Byte> in;
        private final BlockingQueue<Byte> out;

        PipeEnd(BlockingQueue<Byte> in, BlockingQueue<Byte> out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void Disconnect() {
        }

        @Override
        public boolean Receive(byte[] buffer, int offset, int len) {
            try {
                for (int i = 0; i < len; i++) {
                    // Waits up to 5 seconds for each byte and reports failure on a timeout or an
                    // interrupt, so a stalled exchange ends the read instead of blocking the test
                    // forever.
                    Byte b = in.poll(5, TimeUnit.SECONDS);
                    if (b == null)
                        return false;
                    buffer[offset + i] = b;
                }
                return true;
            } catch (InterruptedException e) {
                return false;
            }
        }

        @Override
        public boolean Send(byte[] buffer, int offset, int len) {
            // The queues are unbounded, so sending here never blocks and never fails.
            for (int i = offset; i < offset + len; i++)
                out.add(buffer[i]);
            return true;
        }
    }

    /**
     * Gives a repeatable pattern that changes from byte to byte, so misordered or lost bytes show
     * up in the payload comparison. Each byte is the seed plus 7 per index, truncated to a byte;
     * with seed 3 the bytes start 3, 10, 17.
     */
    private static byte[] payload(int length, int seed) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (seed + i * 7);
        return bytes;
    }

    private static SmapMessage message(int objectId, byte commandId, byte[] payload, CommonEnum.LogicalDevice device) {
        SmapMessage message = new SmapMessage();
        message.setObjectId(objectId);
        message.setCommandId(commandId);
        // Every message gets sequence number 5, which is checked on arrival.
        message.setSequenceNo((byte) 5);
        message.setCommandType(CommonEnum.CommandType.SpecifictoCluster);
        message.setCommandDirection(CommonEnum.CommandDirection.ClienttoServer);
        message.setLogicalDeviceID(device);
        message.setPayload(payload);
        return message;
    }

    @Test
    public void fragmentedMessagesTravelBothWays() throws Exception {
        BlockingQueue<Byte> toMeter = new LinkedBlockingQueue<>();
        BlockingQueue<Byte> toApp = new LinkedBlockingQueue<>();
        // The app writes into toMeter and reads from toApp, and the meter is wired the other way
        // round.
        Smap app = new Smap(CommonEnum.SmapMode.Master, new MlpCore(new PipeEnd(toApp, toMeter)), false, false);
        final Smap meter = new Smap(CommonEnum.SmapMode.Slave, new MlpCore(new PipeEnd(toMeter, toApp)), false, false);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // The meter's read is started on the worker before the app sends, so both ends are
            // active while parts and their replies pass.
            Future<SmapMessage> atMeter = executor.submit(new Callable<SmapMessage>() {
                @Override
                public SmapMessage call() throws Exception {
                    return meter.ReadSmapMessage();
                }
            });
            // 250 bytes exceed two 96-byte SMAP fragments and span many 16-byte MLP parts.
            byte[] request = payload(250, 3);
            app.SendSmapMessage(message(0xFC00, (byte) 0x01, request, CommonEnum.LogicalDevice.LogicalDevice3));
            SmapMessage received = atMeter.get(10, TimeUnit.SECONDS);
            assertEquals(0xFC00, received.getObjectId());
            assertEquals(1, received.getCommandId());
            assertEquals(5, received.getSequenceNo());
            assertEquals(CommonEnum.CommandType.SpecifictoCluster, received.getCommandType());
            assertEquals(CommonEnum.LogicalDevice.LogicalDevice3, received.getLogicalDeviceID());
            assertArrayEquals(request, received.getPayload());

            final byte[] reply = payload(180, 11);
            // The roles swap: the meter sends 180 bytes, again more than one fragment, from the
            // worker while the test thread reads.
            Future<?> fromMeter = executor.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    meter.SendSmapMessage(message(0x0702, (byte) 0x02, reply, CommonEnum.LogicalDevice.LogicalDevice1));
                    return null;
                }
            });
            SmapMessage answer = app.ReadSmapMessage();
            // Waiting on the send afterwards rethrows any exception the meter side raised.
            fromMeter.get(10, TimeUnit.SECONDS);
            assertEquals(0x0702, answer.getObjectId());
            assertEquals(2, answer.getCommandId());
            assertEquals(CommonEnum.LogicalDevice.LogicalDevice1, answer.getLogicalDeviceID());
            assertArrayEquals(reply, answer.getPayload());
        } finally {
            // Interrupting the worker makes any pending Receive return false, so a failed test
            // does not leave the worker waiting.
            executor.shutdownNow();
        }
    }
}
