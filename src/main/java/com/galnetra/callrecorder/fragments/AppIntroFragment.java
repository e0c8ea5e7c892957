/*
 * Shows one intro page: a title, a description and an image, with a separate color for each text.
 * newInstance packs all six values into the argument Bundle, onCreate copies them into fields, and
 * onCreateView applies them to the inflated layout. The views therefore depend on onCreate having
 * already run. No view here uses the background color; getBackgroundColor only returns it to the
 * caller.
 */
package com.galnetra.callrecorder.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.callrecorder.R;

public class AppIntroFragment extends Fragment {
    /**
     * Bundle keys; newInstance and onCreate must use the same key for each value or the value
     * reads back as null or 0.
     */
    private static final String TITLE="title",
                                DESC="desc",
                                DRAWABLE="drawable",
                                TITLE_COLOR="title_color",
                                DESC_COLOR="desc_color",
                                BG_COLOR="bg_color";
    private String mTitle;
    private String mDesc;
    private int mDrawableRes;
    private int mTitleColor;
    private int mDescColor;
    private int mBgColor;

    /**
     * Values travel in the argument Bundle rather than a constructor, so the framework can rebuild
     * the fragment with the same values after recreation.
     */
    public static AppIntroFragment newInstance(String title,int titleColor,
                                               String desc,int descColor,
                                               int imgRes,int bgColor){
        AppIntroFragment appIntroFragment=new AppIntroFragment();
        Bundle args=new Bundle();
        args.putString(TITLE,title);
        args.putInt(TITLE_COLOR,titleColor);
        args.putString(DESC,desc);
        args.putInt(DESC_COLOR,descColor);
        args.putInt(DRAWABLE,imgRes);
        args.putInt(BG_COLOR,bgColor);
        appIntroFragment.setArguments(args);
        return appIntroFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=getArguments();
        // With no arguments or an empty Bundle, the fields keep their defaults: null for both
        // texts and 0 for the colors and the drawable.
        if(args!=null && args.size()!=0){
            mTitle=args.getString(TITLE);
            mTitleColor=args.getInt(TITLE_COLOR);
            mDesc=args.getString(DESC);
            mDescColor=args.getInt(DESC_COLOR);
            mDrawableRes=args.getInt(DRAWABLE);
            mBgColor=args.getInt(BG_COLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.fragments_app_intro,container,false);
        TextView titleView=(TextView)rootView.findViewById(R.id.tv_title);
        TextView descView=(TextView)rootView.findViewById(R.id.tv_desc);
        ImageView imgView=(ImageView)rootView.findViewById(R.id.iv_img);
        titleView.setText(mTitle);
        titleView.setTextColor(mTitleColor);
        descView.setText(mDesc);
        descView.setTextColor(mDescColor);
        imgView.setImageResource(mDrawableRes);
        return rootView;
    }

    public int getBackgroundColor(){
        return mBgColor;
    }
}
