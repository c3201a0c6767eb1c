// Stand-in for the old Android support library's class that WeekView still names (see
// GestureDetectorCompat beside it): hands on to AndroidX's ViewCompat.
package android.support.v4.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
