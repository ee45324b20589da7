package com.Belnolia.entity;

/**
 * Every callback takes index first, and implementations tell events apart by it.
 */
public interface StateChangeListener2 {
    void stateChange(int index, int chn, String sid, String msg,int login);
    void isAudio(int index, boolean isAudio);
    void isPlaying(int index,boolean isPlaying);
    void isTalk(int index,boolean isTalk);
    void isRecord(int index,boolean isRecord);
    void isMainStream(int index,int stream);
    void showControlBtn(int index,boolean show);
}
