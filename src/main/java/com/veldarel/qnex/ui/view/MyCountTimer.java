package com.veldarel.qnex.ui.view;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import me.lake.librestreaming.client.RESClient;

/**
 * The countdown before streaming: the seconds left show in the text view, then it hides and
 * the client starts streaming.
 */
public class MyCountTimer extends CountDownTimer {

    private final TextView textView;
    private final RESClient resClient;

    public MyCountTimer(long millisInFuture, long countDownInterval, TextView textView, RESClient resClient) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.resClient = resClient;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
    }

    @Override
    public void onFinish() {
        textView.setText("");
        textView.setVisibility(View.GONE);
        resClient.startStreaming();
    }
}
