package com.galnetra.callrecorder.activitys;

public class FindPwdActivity extends MoreActivity {
}
