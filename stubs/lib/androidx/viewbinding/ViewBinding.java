// Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime, not served here):
// the one interface that the app's hand-written bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
