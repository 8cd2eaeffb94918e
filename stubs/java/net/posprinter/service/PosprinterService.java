// Stand-in for the POS printer SDK (net.posprinter), which no registry serves here: only the members this app calls.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.TaskCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds one Bluetooth RFCOMM (serial port profile) connection to a printer. Connecting and
 * sending run one at a time on a background thread; results are reported on the main thread.
 */
public class PosprinterService extends Service {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PrinterBinder binder = new PrinterBinder();
    private BluetoothSocket socket; // used only on the worker thread

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                closeSocket();
            }
        });
        worker.shutdown();
        super.onDestroy();
    }

    private void closeSocket() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
    }

    private void report(final TaskCallback callback, final boolean succeeded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    callback.OnSucceed();
                } else {
                    callback.OnFailed();
                }
            }
        });
    }

    private class PrinterBinder extends Binder implements IMyBinder {
        @Override
        public void ConnectBtPort(final String bluetoothAddress, final TaskCallback callback) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    closeSocket();
                    try {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter == null) throw new IOException("no Bluetooth adapter");
                        BluetoothSocket s = adapter.getRemoteDevice(bluetoothAddress)
                                .createRfcommSocketToServiceRecord(SPP_UUID);
                        try {
                            s.connect();
                        } catch (IOException e) {
                            s.close();
                            throw e;
                        }
                        socket = s;
                        report(callback, true);
                    } catch (Exception e) { // IOException, or bad address / missing permission
                        e.printStackTrace();
                        report(callback, false);
                    }
                }
            });
        }

        @Override
        public void WriteSendData(final TaskCallback callback, final ProcessData processData) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    if (socket == null) {
                        report(callback, false);
                        return;
                    }
                    List<byte[]> data;
                    try {
                        data = processData.processDataBeforeSend();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        report(callback, false);
                        return;
                    }
                    try {
                        OutputStream out = socket.getOutputStream();
                        if (data != null) {
                            for (byte[] bytes : data) {
                                out.write(bytes);
                            }
                        }
                        out.flush();
                        report(callback, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // the link is broken; a new ConnectBtPort is needed
                        closeSocket();
                        report(callback, false);
                    }
                }
            });
        }
    }
}
