package aiview;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * The "AI reading" mark of a news row. The stand-in backend has no AI reading of any news, so
 * the mark stays hidden; the view keeps the news id it was bound to.
 */
public final class AiViewHelper {

    private AiViewHelper() {
    }

    public static void bind(ImageView view, Fragment fragment, String newsId) {
        if (view == null) {
            return;
        }
        view.setTag(newsId);
        view.setVisibility(View.GONE);
    }
}
