/*
 * Classifies the device as TV, tablet, handset or unknown. getDeviceType tests for a TV first,
 * through a vendor system feature and then the UI mode. It next uses the configuration's smallest
 * screen width, and measures the physical screen diagonal only when that width is undefined.
 * isTablet is a shortcut over the same result.
 */
package com.learnium.RNDeviceInfo.resolver;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.learnium.RNDeviceInfo.DeviceType;

public class DeviceTypeResolver {
    private final Context context;

    public DeviceTypeResolver(Context context) {
        this.context = context;
    }

    /**
     * Example: 1080x2340 px at 400 dpi on both axes gives 2.7 by 5.85 inches, a diagonal of about
     * 6.44, so HANDSET.
     */
    private DeviceType getDeviceTypeFromPhysicalSize() {
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return DeviceType.UNKNOWN;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics (API 17+) counts the full display including system bars; older versions
        // only report the app's usable area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        double dx = ((double) metrics.widthPixels) / ((double) metrics.xdpi);
        double dy = ((double) metrics.heightPixels) / ((double) metrics.ydpi);
        // Screen diagonal in inches
        double screenInches = Math.sqrt(Math.pow(dx, 2.0d) + Math.pow(dy, 2.0d));
        // Diagonals under 3 inches or over 18 inches fall through to UNKNOWN.
        if (screenInches >= 3.0d && screenInches <= 6.9d) {
            return DeviceType.HANDSET;
        }
        if (screenInches > 6.9d && screenInches <= 18.0d) {
            return DeviceType.TABLET;
        }
        return DeviceType.UNKNOWN;
    }

    private DeviceType getDeviceTypeFromResourceConfiguration() {
        int smallestWidth = this.context.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidth == Configuration.SMALLEST_SCREEN_WIDTH_DP_UNDEFINED) {
            return DeviceType.UNKNOWN;
        }
        // 600dp is the threshold: a smallest width of 411 gives HANDSET and 800 gives TABLET.
        return smallestWidth >= 600 ? DeviceType.TABLET : DeviceType.HANDSET;
    }

    public DeviceType getDeviceType() {
        // A vendor-specific system feature marks TV hardware that may not report the television UI
        // mode.
        if (this.context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            return DeviceType.TV;
        }
        UiModeManager mgr = (UiModeManager) this.context.getSystemService(Context.UI_MODE_SERVICE);
        if (mgr != null && mgr.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return DeviceType.TV;
        }
        DeviceType res = getDeviceTypeFromResourceConfiguration();
        // Only UNKNOWN, from an undefined smallest width, triggers the physical-size fallback.
        if (res == null || res == DeviceType.UNKNOWN) {
            return getDeviceTypeFromPhysicalSize();
        }
        return res;
    }

    public boolean isTablet() {
        return getDeviceType() == DeviceType.TABLET;
    }
}
