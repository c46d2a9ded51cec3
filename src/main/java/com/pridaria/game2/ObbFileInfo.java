/*
 * Static holders for the OBB file's byte size and version.
 */
package com.pridaria.game2;

public class ObbFileInfo
{
    public static int bytes;    // obb size in bytes
    public static int version;  // obb version
}
