/*
 * Clickable text span that sends each click to the listener given at construction and keeps
 * ClickableSpan's default link drawing.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PlatformClickSpan extends ClickableSpan implements View.OnClickListener {

    private final View.OnClickListener mListener;

    private Boolean canClik = true;

    /**
     * The listener must not be null, because onClick calls it without a check.
     */
    public PlatformClickSpan(View.OnClickListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View view) {
        mListener.onClick(view);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

    }

}
