package com.Belnolia.entity;

/**
 * Every callback takes ndx first, and implementations tell events apart by it.
 */
public interface StateChangeListener2 {
    void stateChange(int ndx, int chn, String sid, String msg,int login);
    void isAudio(int ndx, boolean isAudio);
    void isPlaying(int ndx,boolean isPlaying);
    void isTalk(int ndx,boolean isTalk);
    void isRecord(int ndx,boolean isRecord);
    void isMainStream(int ndx,int stream);
    void showControlBtn(int ndx,boolean show);
}
