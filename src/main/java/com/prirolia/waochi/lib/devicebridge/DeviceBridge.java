package com.prirolia.waochi.lib.devicebridge;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;

/**
 * Device facts that the game asks for.
 */
public class DeviceBridge {

    private static Display getDisplay() {
        return DeviceBridgeActivity.getActivity().getWindowManager().getDefaultDisplay();
    }

    /**
     * The orientation the device has at rotation 0: Configuration.ORIENTATION_LANDSCAPE or
     * ORIENTATION_PORTRAIT.
     */
    public static int getNaturalOrientation() {
        int rotation = getDisplay().getRotation();
        int orientation = DeviceBridgeActivity.getActivity().getResources().getConfiguration().orientation;
        boolean turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE) != turned) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The display's real size in pixels, system bars included.
     */
    public static Point getSurfaceFramePoint() {
        Point point = new Point();
        getDisplay().getRealSize(point);
        return point;
    }
}
