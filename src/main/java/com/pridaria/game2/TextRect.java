/*
 * Plain holder for the unscaled text bounds that calculateBounds returns.
 */
package com.pridaria.game2;

public class TextRect {
    public float x = 0;
    public float y = 0;
    public float width = 0;
    public float height = 0;
}
