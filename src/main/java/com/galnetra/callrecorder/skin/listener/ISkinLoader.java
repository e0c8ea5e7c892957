/*
 * Declares attach, detach and notifySkinUpdate for ISkinUpdate observers of skin changes.
 */
package com.galnetra.callrecorder.skin.listener;

/**
 * @Description: 用来通知皮肤更新<br>
 */
public interface ISkinLoader {

    /**
     * 注册皮肤更新的观察者
     */
    void attach(ISkinUpdate observer);

    void detach(ISkinUpdate observer);

    void notifySkinUpdate();
}
