/*
 * Bluetooth RFCOMM transport to a paired device named XIM4. The caller owns one byte buffer that
 * both reads and writes go through. It must call connect before read or write, and disconnect
 * afterward. Failures never throw: they return false or 0, and the message is kept for
 * getLastError.
 */
package com.ixtator.manager.transports;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class Wireless
{
    String _name;
    String _lastError;
    BluetoothSocket _socket;
    BluetoothDevice _server;
    BluetoothAdapter _bluetooth;
    InputStream _readStream;
    OutputStream _writeStream;
    /**
     * Buffer supplied by the caller. The constructor stores the reference, so read overwrites the
     * caller's array in place, and write sends from it.
     */
    byte[] _exchange;

    // RFCOMM service record UUID of the XIM4 server
    static final UUID ServiceClass = UUID.fromString("4850F8E3-1B72-4924-A97B-B4AB72817F1A");

    public Wireless(byte[] exchange) {
        logStatus("Transport Created");
        _exchange = exchange;
        _lastError = "";
        _name = "";
        // Gives the constructing thread a Looper. Android throws if that thread already has one,
        // so only one instance can be built per thread.
        Looper.prepare();
    }

    boolean connect() {
        try {
            logStatus("Connect");
            _bluetooth = BluetoothAdapter.getDefaultAdapter();
            if (null == _bluetooth) {
                logError("Connect failure (Bluetooth adapter unavailable)");
                return false;
            }
            logStatus("Bluetooth Adapter: " + _bluetooth.getName());
            if (null == _bluetooth || !_bluetooth.isEnabled()) {
                logError("Connect failure (Bluetooth adapter not enabled)");
                return false;
            }
            Set<BluetoothDevice> pairedDevices = _bluetooth.getBondedDevices();
            if (pairedDevices.size() == 0) {
                logError("Connect failure (No paired devices found)");
                return false;
            }
            // The first bonded device whose name is exactly "XIM4" is used. Other devices with
            // similar names are ignored.
            for (BluetoothDevice device : pairedDevices) {
                if ("XIM4".equals(device.getName())) {
                    _server = device;
                    break;
                }
            }
            if (null == _server) {
                logError("Connect failure (Paired XIM4 not found)");
                return false;
            }
            logStatus("Paired XIM4 Server: " + _server.getAddress());
            _name = "XIM4 WIRELESS: Server=" + _server.getAddress();
            logStatus("Opening socket to XIM4 Server");
            _socket = _server.createInsecureRfcommSocketToServiceRecord(ServiceClass);
            logStatus("Connecting to XIM4 Server");
            // This call blocks until the link is established or fails. A failure ends in the
            // catch, which calls disconnect so that isConnected reports false.
            _socket.connect();
            _readStream = _socket.getInputStream();
            _writeStream = _socket.getOutputStream();
            logStatus("Connected");
        } catch (Exception e) {
            logError("Connect failure (" + e.getMessage() + ")");
            disconnect();
            return false;
        }
        return true;
    }

    boolean isConnected() {
        // Only the device is checked; it is set before the socket connects and cleared by
        // disconnect, which a failed connect calls.
        return null != _server;
    }

    /**
     * Each close sits in its own try, so a failing stream does not stop the socket from closing.
     * All fields are then cleared, so a new connect starts fresh.
     */
    void disconnect() {
        logStatus("Disconnect");
        try {
            if (null != _readStream)
                _readStream.close();
        } catch (Exception e) { }
        try {
            if (null != _writeStream)
                _writeStream.close();
        } catch (Exception e) { }
        try {
            if (null != _socket)
                _socket.close();
        } catch (Exception e) { }
        _readStream = null;
        _writeStream = null;
        _socket = null;
        _server = null;
        _bluetooth = null;
    }

    /**
     * Returns the number of bytes placed at the start of _exchange. It returns 0 on any failure,
     * and -1 once the stream has ended.
     */
    int read() {
        try {
            if (null == _readStream) {
                logError("Read failure (Read stream unavailable)");
                return 0;
            }
            return _readStream.read(_exchange);
        } catch (Exception e) {
            logError("Read failure (" + e.getMessage() + ")");
            return 0;
        }
    }

    /**
     * amount must not exceed the length of _exchange. A larger value throws inside the try and is
     * reported as a write failure.
     */
    boolean write(int amount) {
        try {
            if (null == _writeStream) {
                logError("Write failure (Write stream unavailable)");
                return false;
            }
            _writeStream.write(_exchange, 0, amount);
        } catch (Exception e) {
            logError("Write failure (" + e.getMessage() + ")");
            return false;
        }
        return true;
    }

    String name() {
        return _name;
    }

    String getLastError() {
        return _lastError;
    }

    void logStatus(String status) {
        Log.d("XIMBT", status);
    }

    void logError(String err) {
        _lastError = err;
        Log.d("XIMBT", err);
    }

    /**
     * Formats bytes as two-digit lowercase hex. For example, {0x0A, 0xFF} with amount 2 gives
     * "[2]:0a ff ", and the padding supplies the leading zero in "0a".
     */
    String dumpArray(byte[] data, int amount) {
        String buffer = "[" + amount + "]:";
        for(int loop=0; loop < amount; loop++) {
            String hex = Integer.toHexString(data[loop] & 0xff);
            if (1 == hex.length())
                buffer += "0";
            buffer += hex + " ";
        }
        return buffer;
    }
}
