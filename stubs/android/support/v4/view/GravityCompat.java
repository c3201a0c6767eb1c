// Stand-in for the old Android support library's class that SwipeLayout (swipelayout 1.2.0, built
// before AndroidX) still names (see GestureDetectorCompat beside it): hands on to AndroidX.
package android.support.v4.view;

public final class GravityCompat {
    private GravityCompat() {
    }

    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return androidx.core.view.GravityCompat.getAbsoluteGravity(gravity, layoutDirection);
    }
}
