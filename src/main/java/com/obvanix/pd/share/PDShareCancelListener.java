/*
 * Forwards any cancel of the dialog it is attached to to the static PDShare.pdShareListener, as
 * onCancel with code 2 and a cancel message.
 */
package com.obvanix.pd.share;

import android.content.DialogInterface;
import android.os.Bundle;

class PDShareCancelListener implements DialogInterface.OnCancelListener{
    final PDShare pdShare;
    PDShareCancelListener(PDShare pdShare){
        this.pdShare = pdShare;

    }
    @Override
    public void onCancel(DialogInterface dialog) {
        Bundle ret = new Bundle();
        PDShare.pdShareListener.onCancel(2, "分享取消");

    }
}
