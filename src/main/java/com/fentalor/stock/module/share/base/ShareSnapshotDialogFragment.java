/*
 * A dialog that previews the bitmap kept by SingleManager's snapshot tools and offers share, save
 * and cancel. onViewCreated wires the three buttons only when a snapshot exists; otherwise it
 * reports failure and dismisses. Each button reports one outcome through the base class's notify
 * methods and then dismisses. Sharing first writes the bitmap as a JPEG into the app's files
 * directory and then offers it through a chooser.
 */
package com.fentalor.stock.module.share.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.FileUtils;
import com.yx.basic.utils.ImageUtils;
import com.yx.basic.utils.log.YXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the kept snapshot (SnapshotTools) with Share (through the system chooser), Save (to the
 * pictures folder) and Cancel. With no snapshot kept the share fails at once.
 */
public class ShareSnapshotDialogFragment extends ShareBaseDialogFragment {

    private static final String TAG = "ShareSnapshotDialog";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_snapshot, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The share and save handlers capture this same bitmap, so both act on the snapshot as it
        // was when the view was created.
        Bitmap snapshot = SingleManager.getSnapshotTools().getSnapshot();
        if (snapshot == null) {
            notifyFailure();
            // dismissAllowingStateLoss lets this dismissal go through even after the state has
            // been saved.
            dismissAllowingStateLoss();
            return;
        }
        ((ImageView) view.findViewById(R.id.iv_snapshot)).setImageBitmap(snapshot);
        view.findViewById(R.id.tv_share).setOnClickListener(v -> share(snapshot));
        view.findViewById(R.id.tv_save).setOnClickListener(v -> save(snapshot));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            notifyCancel();
            dismiss();
        });
    }

    private void share(Bitmap snapshot) {
        // The file name is fixed, so each share overwrites the previous file.
        File file = new File(requireContext().getFilesDir(), "share_snapshot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A write error is logged, reported as a failure and closes the dialog before any
            // intent is built.
            snapshot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            YXLog.e(TAG, e);
            notifyFailure();
            dismiss();
            return;
        }
        // The file is exposed through a Uri from FileUtils, and the read-grant flag lets the
        // receiving app open it.
        Uri uri = FileUtils.getUriForFile(file, requireContext());
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_image_tips))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
        // Success is reported as soon as the chooser starts, before the user picks a target.
        notifySuccess();
        dismiss();
    }

    private void save(Bitmap snapshot) {
        File file = ImageUtils.savePictureToLocal(requireActivity(), snapshot, System.currentTimeMillis() + "_snapshot.jpg");
        // A null file from savePictureToLocal counts as a failed save.
        if (file != null) {
            Tip.showToastQuiet(getString(R.string.share_picture_saved));
            notifySuccess();
        } else {
            notifyFailure();
        }
        dismiss();
    }
}
