package com.melvolin.fintech.bluetoothPrinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melvolin.fintech.constant.AppConstant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps the Bluetooth link to the receipt printer. The app only connects as a client: connect()
 * opens an RFCOMM (SPP) socket on a background thread, then a second thread holds the socket's
 * streams. State changes and results go to the handler as AppConstant.MESSAGE_* messages:
 * MESSAGE_STATE_CHANGE (arg1 = new state), MESSAGE_DEVICE_NAME (bundle key
 * AppConstant.DEVICE_NAME), MESSAGE_UNABLE_CONNECT and MESSAGE_CONNECTION_LOST.
 */
public class BluetoothService {

    private static final String TAG = BluetoothService.class.getSimpleName();

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Not started, or stopped. Callers call start() only from this state.
     */
    public static final int STATE_NONE = 0;
    /**
     * Started and not connected.
     */
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    /**
     * The context is not needed: the default adapter is used, as in the rest of the app.
     */
    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        mState = STATE_NONE;
    }

    private synchronized void setState(int state) {
        mState = state;
        if (mHandler != null) {
            mHandler.obtainMessage(AppConstant.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any connection and waits for connect().
     */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    /**
     * Opens a connection to the device, dropping any connection or attempt in progress.
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    private synchronized void connected(ConnectThread from, BluetoothSocket socket, BluetoothDevice device) {
        if (mConnectThread != from) {
            // stop() or another connect() came first; this socket is not wanted any more.
            closeQuietly(socket);
            return;
        }
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        if (mConnectedThread.mOutStream == null) {
            mConnectedThread = null;
            closeQuietly(socket);
            connectionFailed();
            return;
        }
        mConnectedThread.start();

        if (mHandler != null) {
            String name = null;
            try {
                name = device.getName();
            } catch (SecurityException e) {
                Log.e(TAG, "device name not readable", e);
            }
            Message msg = mHandler.obtainMessage(AppConstant.MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(AppConstant.DEVICE_NAME, name);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
        setState(STATE_CONNECTED);
    }

    /**
     * Drops any connection or attempt in progress.
     */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Writes the bytes to the printer on the calling thread. Does nothing when not connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED || mConnectedThread == null) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private synchronized void connectionFailed() {
        if (mHandler != null) {
            mHandler.obtainMessage(AppConstant.MESSAGE_UNABLE_CONNECT).sendToTarget();
        }
        setState(STATE_LISTEN);
    }

    private synchronized void connectionLost(ConnectedThread from) {
        if (mConnectedThread != from) return;
        mConnectedThread = null;
        if (mHandler != null) {
            mHandler.obtainMessage(AppConstant.MESSAGE_CONNECTION_LOST).sendToTarget();
        }
        setState(STATE_LISTEN);
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close() of socket failed", e);
        }
    }

    /**
     * Opens the RFCOMM socket; connect() blocks until it succeeds or fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private volatile BluetoothSocket mSocket;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        @Override
        public void run() {
            setName("ConnectThread");
            try {
                // Discovery slows the connection down a lot. Cancelling it needs BLUETOOTH_SCAN
                // on Android 12+, so a refusal is only logged.
                if (mAdapter != null) mAdapter.cancelDiscovery();
            } catch (SecurityException e) {
                Log.e(TAG, "cancelDiscovery() not allowed", e);
            }

            BluetoothSocket socket = null;
            try {
                socket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket = socket;
                socket.connect();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed", e);
                closeQuietly(socket);
                synchronized (BluetoothService.this) {
                    // After cancel() the failure is expected and not reported.
                    if (mConnectThread != this) return;
                    mConnectThread = null;
                    connectionFailed();
                }
                return;
            }
            connected(this, socket, mDevice);
        }

        void cancel() {
            closeQuietly(mSocket);
        }
    }

    /**
     * Holds the connected socket's streams. The read loop only serves to notice when the link
     * drops; what the printer sends back is not used.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private final InputStream mInStream;
        private final OutputStream mOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "socket streams not available", e);
            }
            mInStream = in;
            mOutStream = out;
        }

        @Override
        public void run() {
            setName("ConnectedThread");
            byte[] buffer = new byte[256];
            try {
                while (mInStream != null && mInStream.read(buffer) != -1) {
                    // Printer status bytes are ignored.
                }
            } catch (IOException e) {
                Log.e(TAG, "disconnected", e);
            }
            closeQuietly(mSocket);
            connectionLost(this);
        }

        void write(byte[] buffer) {
            try {
                mOutStream.write(buffer);
                mOutStream.flush();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            closeQuietly(mSocket);
        }
    }
}
