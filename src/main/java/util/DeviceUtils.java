/*
 * Tells landscape from the system Resources' configuration rather than from an activity's.
 */
package util;

import android.content.res.Configuration;
import android.content.res.Resources;

public class DeviceUtils {
    public static boolean isLandscape() {
        return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
