/*
 * Shows a modal dialog with a title, a message and a progress bar for a firmware update. The owner
 * creates it with fixed texts, then pushes percentages through updateProgress.
 */
package com.nortetia.roav.spectrum.ota;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nortetia.roav.charger.spectrum.R;
import com.nortetia.roav.spectrum.base.BaseDialog;
import com.nortetia.roav.spectrum.util2.UiHelper;

public class FirmwareUpdateDialog extends BaseDialog {
    @BindView(R.id.tv_update_dialog_title)
    TextView mTvUpdateDialogTitle;
    @BindView(R.id.tv_update_dialog_content)
    TextView mTvUpdateDialogContent;
    @BindView(R.id.tv_update_dialog_process)
    TextView mTvUpdateDialogProcess;
    @BindView(R.id.pb_update_dialog)
    ProgressBar mPbUpdateDialog;
    private String title;
    private String content;

    public FirmwareUpdateDialog(@NonNull Context context, String title, String content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        // Neither the back key nor a touch outside closes the dialog, so the owner has to dismiss
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout. updateProgress and refreshTexts depend on this having run.
        ButterKnife.bind(this);
        refreshTexts();
    }

    private void refreshTexts() {
        mTvUpdateDialogTitle.setText(title);
        mTvUpdateDialogContent.setText(content);
    }

    public void updateProgress(int progress) {
        // For progress 42 this shows the update_device_process text followed by (42%), because %%
        // prints a literal percent sign.
        mTvUpdateDialogProcess.setText(String.format("%s(%d%%)",
                UiHelper.getString(R.string.update_device_process), progress));
        mPbUpdateDialog.setProgress(progress);
    }
}
