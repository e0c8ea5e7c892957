package com.galnetra.callrecorder.activitys;

public class StorageActivity extends MoreActivity {
}
