/*
 * Robolectric unit tests that build real activities and the app's own views and dialogs on the
 * JVM, then drive them by clicks, text input and broadcasts. The tests cover a recycler screen
 * subclass, StateLayout, NumberFormatView, a MaterialDialog list, YXDialog and the WithLoading
 * stream transformer. Tests idle the main looper whenever the code under test posts work before
 * the assertion can see it. The shown() helper judges real visibility through the parent chain,
 * and connectivity() gives the ConnectivityManager whose shadowed network info lets a test switch
 * the device online or offline.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.base.BaseRecyclerActivity;
import com.fentalor.stock.utils.tip.LoadingDialog;
import com.fentalor.stock.views.NumberFormatView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.rx.WithLoading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.rxjava3.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /** A list screen as the app's subclasses would write one (none exists in the first commit). */
    public static class QuoteListActivity extends BaseRecyclerActivity {
        /**
         * Runs the base setup first, then titles the screen and fills the inherited recyclerView
         * with two symbols before showing the list state, so the screen is populated by the time
         * setup() returns.
         */
        @Override
        protected void initBaseView() {
            super.initBaseView();
            setTitle("Quotes");
            // Reuses the empty-state layout as the row layout for String items, binding each
            // string into its tv_empty text, which is why the test later reads row 0's text
            // through R.id.tv_empty.
            SlimAdapter.create()
                    .register(R.layout.state_empty_view, String.class, (name, injector) -> injector.text(R.id.tv_empty, name))
                    .attachTo(recyclerView)
                    .updateData(Arrays.asList("AAPL", "TSLA"));
            showSuccessState();
        }

        /**
         * Any value other than "empty" or "error" falls through to the success state, so "success"
         * and any unknown name both show the list.
         */
        void show(String state) {
            if (state.equals("empty")) {
                showEmptyState();
            } else if (state.equals("error")) {
                showErrorState();
            } else {
                showSuccessState();
            }
        }
    }

    /**
     * Walks from v up through every parent that is itself a View and fails at the first one not
     * VISIBLE, so a VISIBLE list inside a GONE container counts as hidden; the loop ends at a
     * parent that is not a View, such as the window root.
     */
    private static boolean shown(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * The application's ConnectivityManager; Robolectric shadows its active NetworkInfo, so a test
     * can set its state before sending a connectivity broadcast.
     */
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Title bar over a refreshable list, its state views and the no-network notice. */
    @Test
    public void baseRecyclerScreenShowsListStatesAndNetNotice() {
        // setup() takes the activity through create, start and resume, so the screen is in the
        // resumed state the connectivity broadcasts below need.
        QuoteListActivity a = Robolectric.buildActivity(QuoteListActivity.class).setup().get();
        // Runs work posted to the main looper during setup before any view is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TitleBar titleBar = a.findViewById(R.id.title_bar);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        StateLayout state = a.findViewById(R.id.state_view);
        assertEquals("Quotes", titleBar.getTitleView().getText().toString());
        // RecyclerView only creates row views after measure and layout; without these two calls
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("AAPL", ((TextView) list.getChildAt(0).findViewById(R.id.tv_empty)).getText().toString());

        // Empty shows the empty view and hides the list, error then hides the empty view, and
        // success brings the list back.
        a.show("empty");
        assertTrue(shown(state.getEmptyView()));
        assertFalse(shown(list));
        a.show("error");
        assertFalse(shown(state.getEmptyView()));
        a.show("success");
        assertTrue(shown(list));

        View notice = a.findViewById(R.id.title_bar_net_notice);
        // The device's connectivity broadcasts reach the resumed screen.
        shadowOf(connectivity().getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast reaches the receiver through the main looper, so the notice only changes
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(notice));
        shadowOf(connectivity().getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.CONNECTED);
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(notice));
        // The title bar's left view acts as back: one click finishes the screen.
        titleBar.getLeftView().performClick();
        assertTrue(a.isFinishing());
    }

    /** A tap on the error view reloads, showing the loading view meanwhile. */
    @Test
    public void stateLayoutErrorTapReloads() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Built directly rather than inflated; the assertions rely on child 2 being the view
        // clicked after showErrorView and on child 0 becoming visible once reload starts.
        StateLayout layout = new StateLayout(a);
        List<String> calls = new ArrayList<>();
        layout.setOnReloadListener(() -> calls.add("reload"));
        layout.showErrorView();
        layout.getChildAt(2).performClick();
        assertEquals(Arrays.asList("reload"), calls);
        assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
    }

    /** Titled input row with clear and show/hide-password buttons. */
    @Test
    public void numberFormatViewClearsAndTogglesPassword() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set starts the field in password mode with the given hint, as a layout
        // file declaring these attributes would.
        NumberFormatView view = new NumberFormatView(a, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.pf_title, "Password")
                .addAttribute(R.attr.pf_hint, "Enter it")
                .addAttribute(R.attr.pf_input_type, "password")
                .build());
        EditText edit = view.getEditText();
        View clear = view.findViewById(R.id.clear_iv);
        assertEquals("Enter it", edit.getHint().toString());
        // The clear button stays GONE while the text is empty and appears as soon as text is set.
        assertEquals(View.GONE, clear.getVisibility());
        edit.setText("ab12");
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals("ab12", view.getInputString());

        // The eye button switches the input type to visible-password text.
        view.findViewById(R.id.hidden_iv).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
        // Clearing empties the text, and the empty text hides the clear button again.
        clear.performClick();
        assertEquals("", view.getInputString());
        assertEquals(View.GONE, clear.getVisibility());

        // Content type 0 groups an 11-digit number as 3-4-4 with spaces, so "13812345678" displays
        // as "138 1234 5678", while getInputString returns the digits without the spaces.
        view.setContentType(0);
        edit.setText("13812345678");
        assertEquals("138 1234 5678", edit.getText().toString());
        assertEquals("13812345678", view.getInputString());
    }

    /** material-dialogs (renamed to AndroidX by the build) shows a list and reports the tapped item. */
    @Test
    public void materialListDialogShowsAndSelects() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        MaterialDialog dialog = new MaterialDialog.Builder(a)
                .title("Colour")
                .items("Red up", "Green up")
                .itemsCallback((d, v, position, text) -> picked.add(position + ":" + text))
                .show();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.getRecyclerView();
        // Rows exist only after measure and layout; child 1 is the second item, so the callback
        // gets position 1 and text "Green up", recorded as "1:Green up".
        list.measure(0, 0);
        list.layout(0, 0, 800, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("1:Green up"), picked);
    }

    /** A standard YXDialog: confirm dismisses and then runs its action; an empty cancel text hides cancel. */
    @Test
    public void yxDialogConfirmDismissesAndRuns() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // An empty cancel text hides the cancel button, and cancelable(false) leaves confirm as
        // the only way out.
        YXDialog dialog = YXDialog.newBuilder(a).title("Tips").content("Sure?").confirmText("Yes")
                .onConfirm(() -> calls.add("yes")).cancelText("").cancelable(false).show();
        assertEquals("Sure?", dialog.getContent().getText().toString());
        assertEquals(View.GONE, dialog.getView(R.id.yx_dialog_cancel).getVisibility());
        // One click on confirm must both dismiss the dialog and run onConfirm; both are checked
        // afterwards.
        dialog.getView(R.id.yx_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("yes"), calls);
    }

    /** WithLoading shows the waiting dialog while subscribed and hides it when the stream ends. */
    @Test
    public void withLoadingShowsUntilTheStreamEnds() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PublishSubject<String> subject = PublishSubject.create();
        // Subscribing alone shows the LoadingDialog, before any item is emitted.
        subject.compose(new WithLoading<>(a)).subscribe();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // Completion hides the dialog through the main looper, hence the idle before checking.
        subject.onComplete();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // A null message (the callers' "no loading" choice) shows nothing.
        PublishSubject.<String>create().compose(new WithLoading<>(a, null)).subscribe();
        // With a null message no dialog is created, so the latest dialog is still the one shown
        // above.
        assertSame(loading, ShadowDialog.getLatestDialog());
    }
}
