package com.learnium.RNDeviceInfo.c;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.learnium.RNDeviceInfo.DeviceType;

public class b_2 {
    private final Context a_4;

    public b_2(Context context) {
        this.a_4 = context;
    }

    private DeviceType b() {
        WindowManager wm = (WindowManager) this.a_4.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return DeviceType.UNKNOWN;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        double dx = ((double) metrics.widthPixels) / ((double) metrics.xdpi);
        double dy = ((double) metrics.heightPixels) / ((double) metrics.ydpi);
        // Screen diagonal in inches
        double screenInches = Math.sqrt(Math.pow(dx, 2.0d) + Math.pow(dy, 2.0d));
        if (screenInches >= 3.0d && screenInches <= 6.9d) {
            return DeviceType.HANDSET;
        }
        if (screenInches > 6.9d && screenInches <= 18.0d) {
            return DeviceType.TABLET;
        }
        return DeviceType.UNKNOWN;
    }

    private DeviceType c() {
        int smallestWidth = this.a_4.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidth == 0) {
            return DeviceType.UNKNOWN;
        }
        return smallestWidth >= 600 ? DeviceType.TABLET : DeviceType.HANDSET;
    }

    public DeviceType a() {
        if (this.a_4.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            return DeviceType.TV;
        }
        UiModeManager mgr = (UiModeManager) this.a_4.getSystemService(Context.UI_MODE_SERVICE);
        if (mgr != null && mgr.getCurrentModeType() == 4) {
            return DeviceType.TV;
        }
        DeviceType res = c();
        if (res == null || res == DeviceType.UNKNOWN) {
            return b();
        }
        return res;
    }

    public boolean d() {
        return a() == DeviceType.TABLET;
    }
}
