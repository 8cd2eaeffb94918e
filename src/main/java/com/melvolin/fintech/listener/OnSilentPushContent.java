/*
 * UI callback receiving a silent push's contents as a raw Map.
 */
package com.melvolin.fintech.listener;

import java.util.Map;

public interface OnSilentPushContent extends BaseUIListener {
    void onSilentPushContent(Map map);
}
