/*
 * Countdown that shows remaining whole seconds on a TextView and keeps it unclickable while
 * running, then restores the end text and clickability on finish. setPdView must be called before
 * the timer starts, since both callbacks use btn directly.
 */
package com.obvanix.pd.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class PDCountTime extends CountDownTimer {
    private TextView btn;
    /**
     * Zero means leave the text colour unchanged; the same holds for timingColor.
     */
    private int normalColor = 0;
    private int timingColor = 0;
    private String endStr;


    public PDCountTime(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setPdView(TextView btn){
        this.btn = btn;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setTimingColor(int timingColor) {
        this.timingColor = timingColor;
    }

    public void setEndText(String endStr) {
        this.endStr = endStr;
    }

    @Override
    public void onFinish() {
        if(normalColor!=0) {
            btn.setTextColor(normalColor);
        }
        btn.setText(endStr);
        btn.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(timingColor!=0) {
            btn.setTextColor(timingColor);
        }
        btn.setClickable(false);
        // Integer division truncates, e.g. 59500 ms shows "59s".
        btn.setText(millisUntilFinished / 1000 + "s");
    }

}
