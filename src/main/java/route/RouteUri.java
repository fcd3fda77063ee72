/*
 * Turns a route path and optional key-value pairs into a Uri under the router's scheme, using the
 * path as the host.
 */
package route;

import android.net.Uri;

import com.fentalor.stock.utils.SchemeRouter;
import com.yx.basic.bean.KeyValue;

/** Builds the app's route links: "/main" with tag=fund is fentaLor-goto://main?tag=fund. */
public final class RouteUri {

    private RouteUri() {
    }

    public static Uri build(String path, KeyValue... params) {
        // Drops a single leading slash, so "/main" becomes the authority "main".
        String host = path.startsWith("/") ? path.substring(1) : path;
        Uri.Builder builder = new Uri.Builder().scheme(SchemeRouter.SCHEME).authority(host);
        for (KeyValue param : params) {
            // Null values are skipped, so no parameter ever reads "key=null".
            if (param.value != null) {
                builder.appendQueryParameter(param.key, param.value);
            }
        }
        return builder.build();
    }
}
