/*
 * Runs one scripted session from start to finish and prints each result instead of asserting it.
 * It prints the user agent, copies the clip property and prints the clipboard. It then bonds a
 * shadow device for each paired name. On a separate thread it connects a Wireless, sends the send
 * bytes, echoes them back through the shadow socket, reads them and disconnects. The same byte
 * array carries data both ways: the script fills it before write, and the dump after read shows
 * what read left there.
 */
package com.ixtator.manager.transports;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Context;
import com.ixtator.manager.Utility;
import java.io.DataInputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Plays the native host's part, which is not in this project: calls Utility and drives a Wireless
 * on its own thread, with input from the -Dclip, -Dpaired and -Dsend properties. Robolectric is the
 * Android host; the shadowed socket, echoing what it receives, stands in for the paired device.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        System.out.println("user agent: " + Utility.getUserAgentString());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utility.copyTextToClipboard(activity, System.getProperty("clip", ""));
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        System.out.println("clipboard: " + cm.getPrimaryClip().getItemAt(0).getText());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        // -Dpaired is a comma-separated list of device names. Empty entries are skipped, including
        // the single empty one an absent property gives. Each address ends in the device's index
        // as two hex digits, so the third name gets 00:11:22:33:44:02.
        for (String name : System.getProperty("paired", "").split(",")) {
            if (name.isEmpty())
                continue;
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", bonded.size()));
            shadowOf(device).setName(name);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);

        byte[] buffer = new byte[256];
        FutureTask<Void> host = new FutureTask<>(() -> {
            Wireless wireless = new Wireless(buffer);
            boolean connected = wireless.connect();
            System.out.println("connect: " + connected + ", name: " + wireless.name() + ", error: " + wireless.getLastError());
            int count = 0;
            // -Dsend holds hex bytes separated by spaces. Trimming first stops a leading space
            // from giving an empty token. For example, " 0a ff" sets buffer[0]=0x0A and
            // buffer[1]=(byte)0xFF, with count 2. More than 256 values would run past the buffer,
            // and a token that is not hex throws.
            for (String hex : System.getProperty("send", "").trim().split(" +"))
                if (!hex.isEmpty())
                    buffer[count++] = (byte) Integer.parseInt(hex, 16);
            System.out.println("write: " + wireless.write(count) + ", error: " + wireless.getLastError());
            // Only a connected Wireless has a socket to shadow. readFully blocks until exactly
            // count written bytes arrive, and writing them to the feeder makes them the input the
            // following read receives.
            if (connected) {
                ShadowBluetoothSocket device = shadowOf(wireless._socket);
                byte[] received = new byte[count];
                new DataInputStream(device.getOutputStreamSink()).readFully(received);
                System.out.println("device received: " + wireless.dumpArray(received, count));
                device.getInputStreamFeeder().write(received);
            }
            int result = wireless.read();
            System.out.println("read: " + wireless.dumpArray(buffer, result) + ", error: " + wireless.getLastError());
            wireless.disconnect();
            System.out.println("connected after disconnect: " + wireless.isConnected());
            return null;
        });
        new Thread(host).start();
        // get waits for the thread and rethrows anything the task threw, wrapped in an
        // ExecutionException, so a failure on that thread fails the run.
        host.get();
    }
}
