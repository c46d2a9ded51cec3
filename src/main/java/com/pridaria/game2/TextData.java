/*
 * Plain result holder for drawText: position, size, ink width, baseline offset and line count.
 */
package com.pridaria.game2;

public class TextData {
    public float x = 0;
    public float y = 0;
    public float width = 0;
    public float height = 0;
    public float widthAbs = 0;
    public float baselineOffset = 0;
    public int lines = 0;
}
