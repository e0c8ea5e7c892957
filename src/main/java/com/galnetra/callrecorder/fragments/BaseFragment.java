package com.galnetra.callrecorder.fragments;

import android.support.v4.app.Fragment;

/**
 * 应用中Fragment的基类
 */
public class BaseFragment extends Fragment {
}
