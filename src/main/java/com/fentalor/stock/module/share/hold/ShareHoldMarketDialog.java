/*
 * A dialog fragment that turns the account given to setAccount into one text block: the account
 * name, then one line per holding from ShareHoldStockDialog.holdText. The positive button sends
 * that text through ShareHoldStockDialog.sendText. onSaveInstanceState saves the text so a
 * recreated dialog can show it again, because the account field itself is not restored.
 */
package com.fentalor.stock.module.share.hold;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.fentalor.stock.module.trade.hold.model.AssetAccountItem;

/** Shares an asset card: its account and holdings as text, through the system share sheet. */
public class ShareHoldMarketDialog extends DialogFragment {

    private static final String KEY_SHARED_TEXT = "shared_text";

    private AssetAccountItem account;

    private String sharedText;

    public void setAccount(AssetAccountItem account) {
        this.account = account;
    }

    public void show(FragmentManager manager) {
        show(manager, "share_hold_market");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The saved text is used only when the dialog is recreated without an account, and it
        // falls back to an empty string if none was saved; with an account present, the text is
        // rebuilt.
        if (account == null && savedInstanceState != null) {
            sharedText = savedInstanceState.getString(KEY_SHARED_TEXT, "");
        } else {
            sharedText = shareText(account);
        }
        String text = sharedText;
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.share_hold_title)
                .setMessage(text)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.share, (d, w) -> ShareHoldStockDialog.sendText(requireContext(), text))
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SHARED_TEXT, sharedText);
    }

    static String shareText(AssetAccountItem account) {
        if (account == null) {
            return "";
        }
        // Holdings are skipped when the hold asset or its list is null, which leaves just the
        // account name.
        StringBuilder text = new StringBuilder(account.getAccountName());
        if (account.getHoldAsset() != null && account.getHoldAsset().holdInfos != null) {
            for (HoldInfo hold : account.getHoldAsset().holdInfos) {
                text.append('\n').append(ShareHoldStockDialog.holdText(hold));
            }
        }
        return text.toString();
    }
}
