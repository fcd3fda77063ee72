/*
 * Opens the developer activities with Robolectric and checks them through their views. The checks
 * cover the version text, the dialogs opened by info rows, the copy of the user info to the
 * clipboard, the captcha switch stored in SettingsStorage, and the H5 test-page flow from the list
 * to the editor, the saved file and the opened page. The helpers text and collect flatten a
 * dialog's view tree into newline-separated text, so assertions can use contains without depending
 * on the dialog's layout. Results between activities are handed over by hand with ShadowActivity,
 * because Robolectric does not deliver them itself.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.model.storage.sharedpreferences.SettingsStorage;
import com.fentalor.stock.module.debug.DebugActivity;
import com.fentalor.stock.module.debug.DebugWebViewActivity;
import com.fentalor.stock.module.debug.WebTestActivity;
import com.fentalor.stock.module.debug.WebTestEditActivity;
import com.fentalor.stock.views.CommonNextItemSwitchView;
import com.fentalor.stock.views.TitleBar;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer screens, opened as the start command opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    /**
     * Starts at the window's decor view, so every text shown in the dialog is included: title,
     * message and buttons.
     */
    private static String text(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    /**
     * Depth-first in child order. Any TextView, including buttons, checkboxes and edit fields,
     * adds its text and a newline. Views that are neither a TextView nor a ViewGroup add nothing.
     */
    private static void collect(android.view.View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** The version label of crash reports; debug builds add ".625". */
    @Test
    public void versionTextForCrashReports() {
        // getVersionText is static and takes only a Context, so it is checked with the application
        // without opening the screen.
        assertEquals("3.9.0.625", DebugActivity.getVersionText(RuntimeEnvironment.getApplication()));
    }

    /** The info rows open their dialogs, the user info is copied, switches are kept. */
    @Test
    public void debugScreenShowsInfoAndKeepsSwitches() {
        // setup() takes the activity through create, start and resume, so its rows are clickable.
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        activity.findViewById(R.id.version_info).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("3.9.0.625"));
        // Dismissed so the dialog found next is the one opened by the user row.
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.user_id).performClick();
        Dialog userDialog = ShadowDialog.getLatestDialog();
        // The XUid from the in-memory user info must appear both in the dialog text and in what
        // confirm puts on the clipboard.
        String xUid = String.valueOf(SingleManager.getUserInfo().getXUid());
        assertTrue(text(userDialog).contains(xUid));
        userDialog.findViewById(R.id.yx_dialog_confirm).performClick();
        // Runs any work the confirm click posted to the main looper before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(xUid));

        CommonNextItemSwitchView captcha = activity.findViewById(R.id.captcha_switch);
        // Starts checked, which fits the stored default of true when nothing was saved.
        assertTrue(captcha.isChecked());
        // The click goes to the inner item_switch view; clicking the row itself is not what is
        // checked here.
        captcha.findViewById(R.id.item_switch).performClick();
        assertFalse(SettingsStorage.getTools().getBoolean("key_fill_captcha", true));
    }

    /** A test page is added through the editor, kept in its file and opened. */
    @Test
    public void testPagesAreAddedKeptAndOpened() {
        // The list screen; the title bar's right view opens the editor.
        WebTestActivity list = Robolectric.buildActivity(WebTestActivity.class).setup().get();
        ((TitleBar) list.findViewById(R.id.title_bar)).getRightView().performClick();
        // Robolectric records the intent instead of launching, so the editor is built from it by
        // hand just below, keeping any extras it carries.
        Intent toEditor = shadowOf(list).getNextStartedActivity();
        assertEquals(WebTestEditActivity.class.getName(), toEditor.getComponent().getClassName());

        WebTestEditActivity editor = Robolectric.buildActivity(WebTestEditActivity.class, toEditor).setup().get();
        ((EditText) editor.findViewById(R.id.name_et)).setText("Quotes page");
        ((EditText) editor.findViewById(R.id.url_et)).setText("http://127.0.0.1:18080/web/quotes.html");
        ((CheckBox) editor.findViewById(R.id.close_btn_cb)).setChecked(false);
        editor.findViewById(R.id.save_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Passes the editor's result back to the list as onActivityResult would, so the list
        // reloads its pages.
        shadowOf(list).receiveResult(toEditor, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        // The page is kept in h5_test_pages.txt under Global.APP_DIR, not only in memory.
        assertTrue(FileUtils.readStringFromFile(Global.APP_DIR + "h5_test_pages.txt").contains("Quotes page"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // RecyclerView creates its rows only after measure and layout. measure(0, 0) passes
        // unspecified specs, then layout gives a 1000 × 2000 box.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Clicking the first row should open the page just saved; its URL and close-button flag
        // travel as extras.
        rows.getChildAt(0).performClick();
        Intent toPage = shadowOf(list).getNextStartedActivity();
        assertEquals(DebugWebViewActivity.class.getName(), toPage.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/web/quotes.html", toPage.getStringExtra("key_url"));
        assertFalse(toPage.getBooleanExtra("key_close_btn_visible", true));
    }
}
