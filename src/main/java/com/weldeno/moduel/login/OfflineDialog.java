/*
 * Blocks the game with a dialog that neither the back key nor an outside tap can close, leaving
 * its reset button as the only exit. That button dismisses the dialog, tears down the SDK through
 * SdkLifeCycle.onDestroy and then calls stopProgress.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;

public class OfflineDialog extends BaseAlertDialog {

    private View btnReset;

    public OfflineDialog(Activity activity) {
        super(activity);
        this.setCancel(false);
        this.setOutsideCancel(false);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_offline");
    }

    @Override
    protected void initDialog() {
        btnReset = findViewById(RR.id.get("btn_reset"));
        btnReset.setOnClickListener(new DuplicateClickListener() {

            @Override
            public void duplicateClick(View v) {
                dismiss();
                SdkLifeCycle.getInstance().onDestroy();
                SdkLifeCycle.stopProgress();
            }
        });
    }

}
