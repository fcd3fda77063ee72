package com.yx.basic.common.webview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Keeps the picture a share dialog shows: a snapshot of a page, or an image a page sent.
 */
public class SnapshotTools {

    private Bitmap snapshot;

    /**
     * Draws the visible part of the page into the kept picture; false when the view has no size
     * yet.
     */
    public boolean snapshotWebView(YXWebView webView) {
        if (webView == null || webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        webView.draw(canvas);
        setSnapshot(bitmap);
        return true;
    }

    public void setSnapshot(Bitmap bitmap) {
        snapshot = bitmap;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }
}
