// Stand-in for skin-support's SkinConstraintViewInflater (the library is not served): makes no views of its own, so
// ConstraintLayout views inflate as usual.
package skin.support.constraint.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

public class SkinConstraintViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
