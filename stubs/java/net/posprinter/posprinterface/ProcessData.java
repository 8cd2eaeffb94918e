// Stand-in for the POS printer SDK (net.posprinter), which no registry serves here: only the members this app calls.
package net.posprinter.posprinterface;

import java.util.List;

/** Builds the commands to send; called on the printer's background thread. */
public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
