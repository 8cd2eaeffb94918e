// Stand-in for the POS printer SDK (net.posprinter), which no registry serves here: only the members this app calls.
package net.posprinter.posprinterface;

/** What PosprinterService's binder offers. */
public interface IMyBinder {
    /** Connects to the paired Bluetooth printer with this MAC address. */
    void ConnectBtPort(String bluetoothAddress, TaskCallback callback);

    /** Sends the commands that processData builds to the connected printer. */
    void WriteSendData(TaskCallback callback, ProcessData processData);
}
