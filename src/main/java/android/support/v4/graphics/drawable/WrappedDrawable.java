/*
 * Lets callers reach the Drawable held inside an implementing object.
 */
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public interface WrappedDrawable {
    Drawable getWrappedDrawable();
}
