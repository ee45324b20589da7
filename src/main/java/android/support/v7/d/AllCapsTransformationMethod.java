package android.support.v7.d;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.RestrictTo;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

/**
 * Shows text in upper case using the locale read at construction. Later locale changes are not
 * picked up.
 */
@RestrictTo(value={RestrictTo.Scope.LIBRARY_GROUP})
public class AllCapsTransformationMethod
implements TransformationMethod {
    private Locale locale;

    public AllCapsTransformationMethod(Context context) {
        this.locale = context.getResources().getConfiguration().locale;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        if (charSequence != null) {
            return charSequence.toString().toUpperCase(this.locale);
        }
        // Null text passes through unchanged.
        return null;
    }

    @Override
    public void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction, Rect rect) {
    }
}
