/*
 * Tests TextCache's measuring, line breaking and drawing in Robolectric's native graphics mode, so
 * text really reaches a bitmap. Before each test a game activity is set up and font 0 is
 * registered from an asset path. Font 1 is given empty bytes, which per the comment below gives
 * the default font. Results come back as TextRect bounds, broken strings with newlines, or a
 * TextData after drawing into the static bitmap.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextCacheTest {
    @Before
    public void registerTheAssetFont() {
        Robolectric.buildActivity(Game2Activity.class).setup();
        // The font is passed as the UTF-8 bytes of an asset path and registered under id 0.
        TextCache.addFont("fonts/DejaVuSansMono.ttf".getBytes(StandardCharsets.UTF_8), 0);
        TextCache.registerFont(0);
    }

    @Test
    public void textIsMeasuredBrokenAndDrawnIntoTheContext() {
        // The asset font is monospaced: a narrow and a wide word measure the same.
        TextRect narrow = TextCache.calculateBounds(bytes("iiiii"), 0, 20, 0f, 0f, 24f, true, true, false, 1f);
        TextRect wide = TextCache.calculateBounds(bytes("MMMMM"), 0, 20, 0f, 0f, 24f, true, true, false, 1f);
        assertEquals(wide.width, narrow.width, 0f);
        // A single line in this font measures exactly 24 in height.
        assertEquals(24f, narrow.height, 0f);

        // At width 150 the text breaks at the last space that still fits, giving "Hello there" and
        // then "world".
        assertEquals("Hello there\nworld", TextCache.applyManualBreaks(bytes("Hello there world"), 0, 20, 150f, false, 1f));
        // Upper case is measured as it is drawn: in the default font "wow mix" fits, "WOW MIX" breaks.
        TextCache.addFont(new byte[0], 1);
        TextCache.registerFont(1);
        assertEquals("wow mix", TextCache.applyManualBreaks(bytes("wow mix"), 1, 20, 90f, false, 1f));
        // The only change from the call above is the boolean, which per the comment above makes
        // the text measured as upper case, so "WOW" no longer fits beside "MIX" in 90.
        assertEquals("wow\nmix", TextCache.applyManualBreaks(bytes("wow mix"), 1, 20, 90f, true, 1f));

        // Opens a 128 by 64 drawing context; drawText renders into the static bitmap that is
        // scanned below.
        TextCache.beginContext(128, 64);
        TextData drawn = TextCache.drawText(bytes("Hi"), 2, 30, 0, 0, null, null, null, 20, 0, 24, 0,
                true, true, false, true, false, false, 0, 0, 0, 0, 0);
        assertEquals(1, drawn.lines);
        // Counts pixels with any alpha at all. A nonzero count shows the glyphs were drawn, not
        // just measured.
        int inked = 0;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 128; x++) {
                if (Color.alpha(TextCache.bitmap.getPixel(x, y)) != 0) inked++;
            }
        }
        assertNotEquals(0, inked);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
