// Stand-in for skin-support's SkinCardViewInflater (the library is not served): makes no views of its own, so
// CardViews inflate as usual.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;


public class SkinCardViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
