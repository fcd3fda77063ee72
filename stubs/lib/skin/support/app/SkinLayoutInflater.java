// Stand-in for skin-support's SkinLayoutInflater (the library is not served): a view factory
// the skin manager asks for skinnable views.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface SkinLayoutInflater {
    /**
     * A skinnable view for the tag, or null to leave it to the normal inflater.
     */
    View createView(Context context, String name, AttributeSet attrs);
}
