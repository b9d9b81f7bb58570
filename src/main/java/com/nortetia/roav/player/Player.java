package com.nortetia.roav.player;

public interface Player {
    /**
     * Player states; AudioPlayer starts in STOPPED.
     */
    enum PlayerState {
        IN_READY,   //初始化
        PLAYING,    //播放中
        STOPPED,    //停止
        PAUSED      //暂停
    }
}
