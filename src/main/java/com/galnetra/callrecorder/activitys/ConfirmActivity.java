package com.galnetra.callrecorder.activitys;

public class ConfirmActivity extends MoreActivity {
}
