package com.pridaria.game2;

// The memory figures of ActivityManager.MemoryInfo that AndroidHelper.getMemStatsInfo hands to the engine.
public class MemStatsInfo {
    public long totalMem;
    public long availMem;
    public long threshold;
    public int lowMemory;
}
