package com.pridaria.game2;

// A touch taken on the UI thread and handed to native code by the renderer on the GL thread.
class DeferredTouchEvent {
    final DeferredTouchEventType _type;
    final int _id;
    final float _x;
    final float _y;
    final long _time;

    DeferredTouchEvent(DeferredTouchEventType type, int id, float x, float y, long time) {
        _type = type;
        _id = id;
        _x = x;
        _y = y;
        _time = time;
    }
}
