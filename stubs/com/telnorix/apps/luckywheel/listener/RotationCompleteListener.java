// Stand-in for RotationCompleteListener of the lucky wheel library (com.telnorix.apps.luckywheel.listener), written from the app's callers.
package com.telnorix.apps.luckywheel.listener;

import com.telnorix.apps.luckywheel.data.WheelData;

/**
 * Told when the wheel has stopped, with the slice it stopped on.
 */
public interface RotationCompleteListener {
    void onRotationComplete(WheelData wheelData);
}
