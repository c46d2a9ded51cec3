/*
 * Tracks one sound sample: a Future that will yield its Integer handle, plus load, unload, use and
 * ready flags that all start false.
 */
package com.pridaria.game2;

import java.util.concurrent.Future;

class SampleInfo
{
    public Future<Integer> soundPoolHandle;
    public boolean	isLoaded;
    public boolean	isUnloaded;
    public boolean	isUsed;
    public boolean	isReady;

    public SampleInfo(Future<Integer> soundPoolHandle)
    {
        this.soundPoolHandle = soundPoolHandle;
        isLoaded = false;
        isUnloaded = false;
        isUsed = false;
        isReady = false;
    }
}
