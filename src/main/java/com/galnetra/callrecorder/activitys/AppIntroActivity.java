/*
 * Runs a three-page intro whose background and status-bar colour follow the selected page, and
 * records that the intro was shown once the user finishes or skips. onCreate builds every
 * AppIntroFragment up front into mPages, and the pager adapter serves pages from that list.
 * showPage reads each page's colour back from the list, so the list must hold the fragments the
 * pager is actually displaying. Both exit paths go through done, which stores the current version
 * code before closing.
 */
package com.galnetra.callrecorder.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.fragments.AppIntroFragment;
import com.galnetra.callrecorder.utils.AppUtils;
import com.galnetra.callrecorder.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：背景色跟随当前页，完成或跳过后本版本不再显示
 */
public class AppIntroActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled in onCreate before the adapter is set; instantiateItem may later replace entries with
     * restored fragments, but the size stays fixed at three.
     */
    private final List<AppIntroFragment> mPages = new ArrayList<>();
    private ViewPager mPager;
    private TextView mNextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        int white = ContextCompat.getColor(this, R.color.white);
        addPage(R.string.intro_title_1, R.string.intro_desc_1, R.drawable.ic_launcher, R.color.m_light_blue, white);
        addPage(R.string.intro_title_2, R.string.intro_desc_2, R.drawable.ic_play_item, R.color.teal_500, white);
        addPage(R.string.intro_title_3, R.string.intro_desc_3, R.drawable.ic_record_finish, R.color.indigo_500, white);

        mPager = (ViewPager) findViewById(R.id.vp_intro);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            // 重建后ViewPager沿用恢复的页面，背景色取自真正显示的页面
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After recreation, the base adapter hands back the fragment the FragmentManager
                // restored rather than calling getItem. Without the set below, mPages would keep a
                // fresh instance that is never shown.
                AppIntroFragment page = (AppIntroFragment) super.instantiateItem(container, position);
                mPages.set(position, page);
                return page;
            }

            @Override
            public int getCount() {
                return mPages.size();
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        mNextBtn = (TextView) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
        // 页面在ViewPager第一次布局时才创建，之后才有背景色
        mPager.post(new Runnable() {
            @Override
            public void run() {
                // Also covers a pager restored to a later page, since getCurrentItem is read only
                // when the runnable runs.
                showPage(mPager.getCurrentItem());
            }
        });
    }

    /**
     * Title and description share one text colour; only the background colour resource differs
     * between pages.
     */
    private void addPage(int title, int desc, int img, int bgColor, int textColor) {
        mPages.add(AppIntroFragment.newInstance(getString(title), textColor, getString(desc), textColor, img,
                ContextCompat.getColor(this, bgColor)));
    }

    private void showPage(int position) {
        findViewById(R.id.rl_intro).setBackgroundColor(mPages.get(position).getBackgroundColor());
        changeStatusColor(mPages.get(position).getBackgroundColor());
        // With three pages, positions 0 and 1 show "next" and position 2 (size - 1) shows
        // "finish".
        mNextBtn.setText(position == mPages.size() - 1 ? R.string.finish : R.string.next);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // On page 0 or 1 this advances one page, which fires onPageSelected and so
                // showPage; on the last page "next" acts like skip.
                if (mPager.getCurrentItem() < mPages.size() - 1) {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                } else {
                    done();
                }
                break;
            case R.id.btn_skip:
                done();
                break;
        }
    }

    private void done() {
        // Stores the version code from AppUtils, so the record is tied to the installed version
        // rather than being a plain flag.
        new PreferenceHelper(this).setIntroShow(AppUtils.getVersionCode(this));
        finish();
    }
}
