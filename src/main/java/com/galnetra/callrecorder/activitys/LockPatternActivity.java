/*
 * Sets a lock pattern in two draws: the first must connect at least MIN_CELLS points, and the
 * second must match it exactly. Draws are compared as strings from
 * LockPatternUtils.patternToString. Only after a match is the pattern encoded with SecurityUtils,
 * saved and the screen closed with RESULT_OK. A mismatch resets to the first draw, and a wrong
 * draw is shown for one second before being cleared.
 */
package com.galnetra.callrecorder.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.utils.PreferenceHelper;
import com.galnetra.callrecorder.utils.SecurityUtils;
import com.galnetra.callrecorder.utils.ToastUtils;
import com.galnetra.callrecorder.view.lockpattern.LockPatternUtils;
import com.galnetra.callrecorder.view.lockpattern.LockPatternView;

import java.util.List;

/**
 * 设置图案密码：至少连接4个点，再绘制一次确认后保存；确认前离开则不保存
 */
public class LockPatternActivity extends MoreActivity implements View.OnClickListener {
    /**
     * Checked on the first draw only; a short second draw simply fails to match.
     */
    private static final int MIN_CELLS = 4;

    private LockPatternView mPatternView;
    private TextView mTipsView;
    /** 第一次绘制的图案，null表示还在第一次绘制 */
    private String mFirstPattern;
    /**
     * Created on the UI thread, so the delayed clear in showWrong runs there too.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        setTitle(getString(R.string.lock_pattern));
        findViewById(R.id.btn_back).setOnClickListener(this);
        mTipsView = (TextView) findViewById(R.id.tv_tips);
        mPatternView = (LockPatternView) findViewById(R.id.lp_view);
        mPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Cancels a pending clear from showWrong, so it cannot wipe the new pattern the
                // user is drawing.
                mHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                onPattern(pattern);
            }
        });
    }

    private void onPattern(List<LockPatternView.Cell> pattern) {
        // The string form is what gets compared and, once encoded, saved.
        String str = LockPatternUtils.patternToString(pattern);
        if (mFirstPattern == null) {
            if (pattern.size() < MIN_CELLS) {
                showWrong(R.string.pattern_too_short);
            } else {
                // The first draw is held only in this field, so leaving the screen before
                // confirming saves nothing.
                mFirstPattern = str;
                mTipsView.setText(R.string.draw_pattern_again);
                mPatternView.clearPattern();
            }
        } else if (mFirstPattern.equals(str)) {
            // Only the encoded string is persisted.
            new PreferenceHelper(this).setPatternPwd(SecurityUtils.encode(str));
            ToastUtils.showToast(this, getString(R.string.pattern_set_success));
            // Lets a caller that started this for a result know that a pattern was saved.
            setResult(RESULT_OK);
            finish();
        } else {
            // 两次不一致，重新开始
            mFirstPattern = null;
            // Unlike the too-short case, this also discards the first draw.
            showWrong(R.string.pattern_not_same);
        }
    }

    private void showWrong(int tips) {
        mTipsView.setText(tips);
        // The Wrong mode is shown until the clear posted below runs 1000 ms later, unless a new
        // draw cancels it.
        mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPatternView.clearPattern();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onScrollRight() {
        super.onScrollRight();
        finish();
    }
}
