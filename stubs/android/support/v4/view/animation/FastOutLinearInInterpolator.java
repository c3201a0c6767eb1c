// Stand-in for the old Android support library's class that WeekView still names (see
// GestureDetectorCompat): AndroidX's interpolator under the old name.
package android.support.v4.view.animation;

public class FastOutLinearInInterpolator extends androidx.interpolator.view.animation.FastOutLinearInInterpolator {
}
