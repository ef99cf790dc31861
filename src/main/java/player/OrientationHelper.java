/*
 * Static helpers that find the activity behind a view's context and set its fullscreen flag or its
 * sensor-landscape orientation.
 */
package player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

public class OrientationHelper {
    /** The activity behind a view's context, which may wrap it in themes. */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) return (Activity) context;
        // Unwraps ContextWrapper layers recursively; a chain that ends without an activity, such
        // as the application context, yields null.
        return context instanceof ContextWrapper ? findActivity(((ContextWrapper) context).getBaseContext()) : null;
    }

    public static void enterFullscreen(Context context) {
        findActivity(context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
