package com.galnetra.callrecorder.activitys;

public class FeedBackActivity extends MoreActivity {
}
