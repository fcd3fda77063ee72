package sharepanel;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentalor.stock.R;

/**
 * What a page shares: title, description, thumbnail, its page URL (and the one for overseas
 * users) and a short URL. The link shared is the short URL when there is one, else the page URL.
 */
public class ShareContent {
    private String title;
    private String description;
    private String thumbUrl;
    private String pageUrl;
    private String overseaPageUrl;
    private String shortUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getOverseaPageUrl() {
        return overseaPageUrl;
    }

    public void setOverseaPageUrl(String overseaPageUrl) {
        this.overseaPageUrl = overseaPageUrl;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getLink() {
        return TextUtils.isEmpty(shortUrl) ? pageUrl : shortUrl;
    }

    /** Puts the link on the clipboard and says so. */
    public void copyLink(Activity activity) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(title, getLink()));
        Toast.makeText(activity, R.string.share_link_copied, Toast.LENGTH_SHORT).show();
    }

    /** The text of a plain-text share: title, description and link, one a line, empty ones left out. */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, description, getLink()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
