/*
 * Tests Wireless against Robolectric's shadow Bluetooth adapter and socket. It covers connecting
 * to a bonded device named XIM4, the failure message for each unmet condition, and sending and
 * receiving through the shared buffer. It also covers behaviour before connect and after
 * disconnect, and the hex dump format.
 */
package com.ixtator.manager.transports;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
public class WirelessTest {
    /**
     * Passed to the Wireless: tests put outgoing bytes here before write and find incoming bytes
     * here after read.
     */
    final byte[] buffer = new byte[8];
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    Wireless wireless;

    @Before
    public void create() throws InterruptedException {
        // The Wireless is built on a thread other than the test's, and join makes the assigned
        // field visible before any test body runs.
        Thread host = new Thread(() -> wireless = new Wireless(buffer));
        host.start();
        host.join();
    }

    /** The paired device refuses the connection. */
    @Implements(BluetoothSocket.class)
    public static class RefusingSocket extends ShadowBluetoothSocket {
        /**
         * Throwing here makes connect fail only after the adapter, pairing and name checks pass,
         * so the message appears as Connect failure (refused).
         */
        @Implementation
        protected void connect() throws IOException {
            throw new IOException("refused");
        }
    }

    /**
     * Enables the adapter and replaces the bonded set with one device per name, in order. The
     * address ends in 5 plus the index, so pair(null, "XIM4") gives XIM4 the address
     * 00:11:22:33:44:51.
     */
    void pair(String... names) {
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (String name : names) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + bonded.size());
            shadowOf(device).setName(name);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
    }

    @Test
    public void connectsToThePairedXim4() {
        // The unnamed first device must not stop the search, and name() must report the second
        // device's address, which ends in 51.
        pair(null, "XIM4");
        assertTrue(wireless.connect());
        assertTrue(wireless.isConnected());
        assertEquals("XIM4 WIRELESS: Server=00:11:22:33:44:51", wireless.name());
    }

    @Test
    @Config(shadows = RefusingSocket.class)
    public void connectFailsWithItsReason() {
        // Each step fixes the previous failure in turn: first the adapter is disabled, then
        // nothing is bonded, then no device is named XIM4, and finally the refusing socket fails.
        assertFalse(wireless.connect());
        assertEquals("Connect failure (Bluetooth adapter not enabled)", wireless.getLastError());
        shadowOf(adapter).setEnabled(true);
        assertFalse(wireless.connect());
        assertEquals("Connect failure (No paired devices found)", wireless.getLastError());
        pair("Headset");
        assertFalse(wireless.connect());
        assertEquals("Connect failure (Paired XIM4 not found)", wireless.getLastError());
        pair("XIM4");
        assertFalse(wireless.connect());
        assertEquals("Connect failure (refused)", wireless.getLastError());
        assertFalse(wireless.isConnected());
    }

    @Test
    public void writeSendsAndReadReceives() throws Exception {
        pair("XIM4");
        wireless.connect();
        System.arraycopy(new byte[] {1, 2, 3}, 0, buffer, 0, 3);
        // Only the first 2 of the 3 bytes in the buffer are sent, so the sink yields 2 bytes and
        // the third slot of sent stays 0.
        assertTrue(wireless.write(2));
        byte[] sent = new byte[3];
        assertEquals(2, shadowOf(wireless._socket).getOutputStreamSink().read(sent));
        assertArrayEquals(new byte[] {1, 2, 0}, sent);
        // Bytes fed here become the socket's input; read returns their count, 3, and places them
        // at the start of the buffer.
        shadowOf(wireless._socket).getInputStreamFeeder().write(new byte[] {9, 8, 7});
        assertEquals(3, wireless.read());
        assertArrayEquals(new byte[] {9, 8, 7}, Arrays.copyOf(buffer, 3));
    }

    @Test
    public void readAndWriteFailBeforeConnect() {
        // With no connection, read returns 0 and write returns false, and each records its own
        // reason in getLastError.
        assertEquals(0, wireless.read());
        assertEquals("Read failure (Read stream unavailable)", wireless.getLastError());
        assertFalse(wireless.write(1));
        assertEquals("Write failure (Write stream unavailable)", wireless.getLastError());
    }

    @Test
    public void disconnectEndsTheConnection() {
        pair("XIM4");
        wireless.connect();
        wireless.disconnect();
        assertFalse(wireless.isConnected());
        // After disconnect, read again returns 0, as it does before any connect.
        assertEquals(0, wireless.read());
    }

    @Test
    public void dumpArrayGivesCountAndHex() {
        // The count appears in brackets, then each byte as two lowercase hex digits followed by a
        // space; 0xFF prints as ff, so bytes are shown unsigned.
        assertEquals("[2]:0a ff ", wireless.dumpArray(new byte[] {0x0A, (byte) 0xFF}, 2));
    }
}
