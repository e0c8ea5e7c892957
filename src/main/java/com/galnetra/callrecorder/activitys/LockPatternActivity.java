package com.galnetra.callrecorder.activitys;

public class LockPatternActivity extends MoreActivity {
}
