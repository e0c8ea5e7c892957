package com.galnetra.callrecorder.activitys;

public class InterceptListActivity extends MoreActivity {
}
