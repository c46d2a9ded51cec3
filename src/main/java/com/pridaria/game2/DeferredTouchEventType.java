package com.pridaria.game2;

// Kind of a touch queued by GL2JNIView for the GL thread.
enum DeferredTouchEventType {
    TouchDown,
    TouchUp,
    TouchMove
}
