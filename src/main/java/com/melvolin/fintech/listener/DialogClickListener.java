/*
 * Callback receiving both the dialog and the clicked view inside it.
 */
package com.melvolin.fintech.listener;

import android.app.Dialog;
import android.view.View;

public interface DialogClickListener {
    void onClick(Dialog dialog, View view);
}
