package com.galnetra.callrecorder.activitys;

public class AppIntroActivity extends MoreActivity {
}
