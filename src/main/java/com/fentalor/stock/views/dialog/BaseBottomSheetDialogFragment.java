/*
 * Gives bottom sheets a material BottomSheetDialog in the fragment's theme that closes on an
 * outside touch.
 */
package com.fentalor.stock.views.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** A bottom sheet whose dialog is a material BottomSheetDialog with a see-through sheet frame. */
public class BaseBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), getTheme());
        dialog.setCanceledOnTouchOutside(true);
        // On show, the library's sheet frame is cleared to transparent so only the content's own
        // background shows.
        dialog.setOnShowListener(d -> {
            View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.setBackgroundResource(android.R.color.transparent);
            }
        });
        return dialog;
    }
}
