// Stand-in for the POS printer SDK (net.posprinter), which no registry serves here: only the members this app calls.
package net.posprinter.posprinterface;

/** Result of a printer task, called on the main thread. */
public interface TaskCallback {
    void OnSucceed();

    void OnFailed();
}
