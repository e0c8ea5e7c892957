/*
 * Playback event whose state holds one of the PLAY_ codes 0 to 4. The three-argument constructor
 * also fills position and duration; with the one-argument constructor both stay 0.
 */
package com.galnetra.callrecorder.event;

public class PlayState {
    public static final int PLAY_START = 0;
    public static final int PLAY_STOP = 1;
    public static final int PLAY_PAUSE = 2;
    public static final int PLAY_IDLE = 3;
    public static final int PLAY_PROGRESS = 4;

    public int state;
    public long position;
    public long duration;

    public PlayState(int state) {
        this.state = state;
    }
    public PlayState(int state,long position,long duration) {
        this.state = state;
        this.position=position;
        this.duration=duration;
    }
}
