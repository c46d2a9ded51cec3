/*
 * Renders UTF-8 text with Android's text layout into an offscreen ARGB bitmap, uploads it as an
 * OpenGL texture, and also measures text without drawing it. Each font slot first gets an asset
 * path from addFont and then a Typeface and TextPaint from registerFont. drawText, calculateBounds
 * and applyManualBreaks all read the slot's paint, so the slot must be registered before they are
 * called. A draw cycle is beginContext to create the shared bitmap and canvas, one or more
 * drawText calls onto that canvas, then endContext to upload the bitmap into the texture on the GL
 * set by SetGl and recycle it.
 */
package com.pridaria.game2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

import java.nio.charset.Charset;

import javax.microedition.khronos.opengles.GL10;

public class TextCache {
    /**
     * The three arrays are parallel and indexed by slot, so a valid slot is 0 to kMaxFonts - 1;
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    static Typeface[] fontTypeface = new Typeface[8];
    static TextPaint[] fontTextPaint = new TextPaint[8];
    static String[] fontPath = new String[8];
    /**
     * Set by beginContext. While it is null, drawText returns after measuring and never draws.
     */
    static Canvas canvas;
    static Bitmap bitmap;
    /**
     * Must be set through SetGl before endContext is called.
     */
    static GL10 gl;

    public static final int kMaxFonts = 8;

    static {
        for (int i = 0; i < kMaxFonts; i ++) {
            fontTypeface[i] = null;
            fontTextPaint[i] = null;
            fontPath[i] = null;
        }
    }


    /**
     * Only records the path; registerFont must run afterwards to build the Typeface and paint for
     * this slot.
     */
    public static void addFont(byte text[], int slot) {
        Charset charset = Charset.forName("UTF-8");
        fontPath[slot] = new String(text, charset);
    }

    /**
     * Clears the loaded font and also forgets the path, so the slot needs addFont again before it
     * can be registered.
     */
    public static void removeFont(int slot) {
        unregisterFont(slot);
        fontPath[slot] = null;
    }


    /**
     * fontPath[slot] must have been set by addFont, because a null path fails at isEmpty. An empty
     * path selects Typeface.DEFAULT instead of loading a file from the app's assets.
     */
    public static void registerFont(int slot)
    {
        if (!fontPath[slot].isEmpty()) {
            fontTypeface[slot] = Typeface.createFromAsset(Game2Activity.getContext().getAssets(),
                    fontPath[slot]);
        } else {
            fontTypeface[slot] = Typeface.DEFAULT;
        }
        // A fresh paint is made on each registration, so settings left by earlier draw or measure
        // calls do not carry over.
        fontTextPaint[slot] = new TextPaint();
        fontTextPaint[slot].setTypeface(fontTypeface[slot]);
    }
    
    public static void unregisterFont(int slot)
    {
        fontTypeface[slot] = null;
        fontTextPaint[slot] = null;
    }

    /**
     * Replaces any previous bitmap. width and height must be positive, because Bitmap.createBitmap
     * rejects zero or negative sizes.
     */
    public static void beginContext(int width, int height)
    {
        // Make a pure transparent background for the new text
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Create a 2d canvas
        canvas = new Canvas(bitmap);
        // Alpha is 0, so every pixel starts fully transparent; only drawn glyphs become visible
        // once the bitmap is a texture.
        bitmap.eraseColor(Color.argb(0, 255, 255, 255));
    }

    public static void SetGl(GL10 iGL)
    {
        gl = iGL;
    }

    /**
     * tex must be a texture name the caller already generated, and the call must run on the thread
     * that owns the current GL context.
     */
    public static void endContext(int tex)
    {
        // Register the new text to be a texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);

        // linear filtering
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        //clamp to edge
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        
        // Uploads the whole bitmap as mip level 0, taking the internal format and type from the
        // bitmap itself.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // Finished with the bitmap
        bitmap.recycle();

        // After this, drawing must wait for the next beginContext, because the canvas still wraps
        // the recycled bitmap.
        bitmap = null;
    }

    /**
     * Measures without drawing by calling drawText with drawToCanvas false and isAddText true, so
     * the headroom check is skipped. wrapText is passed as fontXIgnore and hardCut as fontYIgnore.
     * Layout runs at the scaled size and the results are divided back. For example, fontPixSize 20
     * with scale 1.5 lays out at 30 px, and a laid-out width of 90 is returned as 60.
     */
    public static TextRect calculateBounds(byte text[], int slot, int fontPixSize, float fontX, float fontY, float fontLineSpacing, boolean wrapText, boolean hardCut, boolean textUpperCase, float scale)
    {
        float scaledLineSpacing = fontLineSpacing * scale;
        // The (int) cast truncates the scaled size: 13 * 1.5 = 19.5 becomes 19.
        TextData textData = drawText(text, 0, 0, slot, 0, null, null, null, (int) (fontPixSize * scale), fontX * scale, scaledLineSpacing, 0, wrapText, hardCut, textUpperCase, false, true, false, 0.0f, 0, 0, 0, 0);

        TextRect textRect = new TextRect();
        textRect.x = textData.x / scale;
        textRect.y = textData.y / scale;
        textRect.width = textData.width / scale;
        // Height comes from the line count times the line spacing rather than from the trimmed ink
        // height. For example, 3 lines with spacing 16 at scale 1.5 give (3 * 24) / 1.5 = 48.
        textRect.height = (textData.lines * scaledLineSpacing) / scale;

        return textRect;
    }

    /**
     * A code point inside the BMP becomes one char, and a valid code point above 0xFFFF becomes a
     * surrogate pair of two chars. Anything outside the Unicode range becomes "?".
     */
    public static String codepointToString(int codepoint) {
        StringBuilder sb = new StringBuilder();
        if (Character.isBmpCodePoint(codepoint)) {
            sb.append((char) codepoint);
        } else if (Character.isValidCodePoint(codepoint)) {
            // Supplementary characters need a surrogate pair
            sb.append(Character.highSurrogate(codepoint));
            sb.append(Character.lowSurrogate(codepoint));
        } else {
            sb.append('?');
        }
        return sb.toString();
    }

    // Inserts newlines where the text would exceed fontX, breaking at spaces or zero-width spaces.
    public static String applyManualBreaks(byte input_text[], int fontSlot, int fontPixSize, float fontX, boolean textUpperCase, float fontSizeScale)
    {
        String input_string = new String(input_text);
        StringBuilder stringBuilder = new StringBuilder();

        // Breaking is measured at the scaled size so it matches text that drawText lays out at the
        // same scaled size.
        int paintTextSize = (int) (fontPixSize * fontSizeScale);
        float fontXScaled = fontX * fontSizeScale;

        // This uses the slot's shared paint and changes its settings; drawText sets them again
        // before it uses the paint.
        TextPaint textPaint = fontTextPaint[fontSlot];

        Charset charset = Charset.forName("UTF-8");
        String text = new String(input_text, charset);
        if (textUpperCase) {
            text = text.toUpperCase();
        }

        // Define our paint brush
        textPaint.setTextSize(paintTextSize);
        textPaint.setAntiAlias(false);
        textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setSubpixelText(true);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // One width entry per UTF-16 char; getTextWidths fills each entry with that char's
        // advance.
        int uLen = input_string.length();
        float charWidth[];
        charWidth = new float[uLen];
        textPaint.getTextWidths(text, 0, uLen, charWidth);

        int curLineStart = 0;
        int lastBreakCh = 0;
        float curLineWidth = 0;
        float lastBreakWidth = 0;

        // Greedy wrap. The width grows char by char and the line is cut at the last space once it
        // exceeds fontXScaled. With widths of 10 per char and a limit of 50, "ab cd ef" overflows
        // at the second space (width 60), emits "ab cd", and then ends with "ef".
        for (int i = 0; i < uLen; i++) {
            curLineWidth += charWidth[i];
            int ch = Character.codePointAt(input_string, i);

            // An explicit newline ends the line as written and resets every counter, so the break
            // search starts again on the next line.
            if (ch == '\n') {
                stringBuilder.append(input_string.substring(curLineStart, i));
                stringBuilder.append("\n");
                curLineStart = i + 1;
                lastBreakCh = 0;
                lastBreakWidth = 0;
                curLineWidth = 0;
                continue;
            }

            // The recorded width includes the break char itself, because its width was added
            // before this check.
            if ((ch == ' ') || (ch == 8203)) {
                lastBreakCh = i;
                lastBreakWidth = curLineWidth;
            }

            if (curLineWidth > fontXScaled) {
                //WRAP
                if ( lastBreakCh <= 0 ) {
                    // Line is too long with no convenient place to break it anyway.  Give up.
                    continue;
                }

                // Out with the old line
                stringBuilder.append(input_string.substring(curLineStart, lastBreakCh));
                stringBuilder.append("\n");

                // In with the new line
                curLineWidth -= lastBreakWidth;
                // Skips the break char so it does not begin the new line.
                lastBreakCh++;  // Remove either the space or the invisible space
                lastBreakWidth = 0;
                curLineStart = lastBreakCh;
                lastBreakCh = 0;
            }
        }
        // The tail after the last break or newline is always appended, so an input with no breaks
        // comes back as the full string.
        stringBuilder.append(input_string.substring(curLineStart, uLen));
        return stringBuilder.toString();
    }

    /**
     * Builds a StaticLayout for the text, measures the ink of every line, and returns the trimmed
     * size in TextData; it draws onto the shared canvas only when drawToCanvas is true. fontAlign
     * bit 2 means right and bit 4 means center, and bit 2 wins when both are set. When fontXIgnore
     * is false the layout is made 1.5 times the wrap width, and the offset that this widening adds
     * to right- or center-aligned text is removed when drawing.
     */
    public static TextData drawText(byte input_text[], float preXAdvance, float yAdvance, int fontSlot, int colorNum, int[] colorsStart, int[] colorsEnd, int[] colorVal, int paintTextSize, float fontX, float fontYLineSpace, int fontAlign, boolean fontXIgnore, boolean fontYIgnore, boolean textUpperCase, boolean drawToCanvas, boolean isAddText, boolean addOutline, float outlineWeight, int outlineR, int outlineG, int outlineB, int outlineA)
    {
        Charset charset = Charset.forName("UTF-8");

        TextPaint textPaint = fontTextPaint[fontSlot];
        String text = new String(input_text, charset);
        if (textUpperCase) {
            text = text.toUpperCase();
        }
        TextData textData = new TextData();

        // Define our paint brush
        textPaint.setTextSize(paintTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setSubpixelText(true);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        textData.x = preXAdvance;
        textData.y = yAdvance;
        textData.width = 0;
        textData.height = 0;
        textData.widthAbs = 0;
        textData.baselineOffset = 0;
        textData.lines = 1;

        Spannable spannable = new SpannableString(text);

        Layout.Alignment textalign = Layout.Alignment.ALIGN_NORMAL;
        if ((fontAlign & 2) != 0) {
            textalign = Layout.Alignment.ALIGN_OPPOSITE;
        } else
        if ((fontAlign & 4) != 0) {
            textalign = Layout.Alignment.ALIGN_CENTER;
        }
        float measuredwidth = textPaint.measureText(text);

        int wrapWidth = 0;
        int canvasClipWidth = 0;
        // fontX wraps only when it is positive and narrower than the one-line width. For example,
        // fontX 100 with measured width 250 wraps at 100, while fontX 0 keeps 250 and gives a
        // single line.
        if ((fontX > 0) && (fontX < measuredwidth)) {
            wrapWidth = (int) fontX;
            canvasClipWidth = wrapWidth;
        } else {
            wrapWidth = (int) measuredwidth;
            canvasClipWidth = wrapWidth;
        }

        if (!fontXIgnore) {
            // Integer division: a wrapWidth of 100 gives a layout width of 150, and 101 gives 151.
            canvasClipWidth += (wrapWidth / 2);
        }

        StaticLayout staticLayout = null;

        // A spacing multiplier of 0 plus an added spacing of fontYLineSpace makes every line
        // exactly fontYLineSpace tall; the loop below relies on this when it steps the baseline by
        // that amount.
        staticLayout = new StaticLayout(spannable, textPaint, canvasClipWidth, textalign, 0, fontYLineSpace, false);
        textData.width = fontXIgnore ? staticLayout.getWidth() : wrapWidth;
        textData.height = staticLayout.getHeight();
        textData.lines = staticLayout.getLineCount();

        // Gather the ink bounds over all lines, the top offset of the first line
        // and the padding below the last line
        float baseline = staticLayout.getLineBaseline(0);
        float baselineIncrement = fontYLineSpace;
        Rect boundary = new Rect();
        float leftMax = 0;
        float topMax = 0;
        float rightMax = 0;
        float bottomMax = 0;
        float fontYAdvance = 0;
        float bottomPad = 0;

        // getTextBounds reports ink relative to the baseline, so top is negative. These per-line
        // boxes are merged into one box for the whole text.
        for (int i = 0; i < textData.lines; ++i) {
            textPaint.getTextBounds(text, staticLayout.getLineStart(i), 
                                    staticLayout.getLineEnd(i), boundary);
            if (i == 0)
            {
                leftMax = boundary.left;
                topMax = boundary.top;
                rightMax = boundary.right;
                bottomMax = boundary.bottom;
                // The distance from the layout top to the top of the first line's ink. For
                // example, baseline 18 and top -14 give 4.
                fontYAdvance = baseline - -boundary.top;
            }
            else
            {
                if (leftMax > boundary.left) leftMax = boundary.left;
                if (topMax > boundary.top) topMax = boundary.top;
                if (rightMax < boundary.right) rightMax = boundary.right;
                if (bottomMax < boundary.bottom) bottomMax = boundary.bottom;
            }
            if (i == textData.lines - 1)
            {
                Rect bounds = new Rect();
                staticLayout.getLineBounds(i, bounds);
                // The space between the last line's ink bottom and the bottom of its layout line.
                // It is removed from the height below.
                bottomPad = bounds.bottom - baseline - boundary.bottom;
            }

            baseline += baselineIncrement;
        }

        // The horizontal ink span across all lines, which can be wider than the layout because
        // glyphs can overhang.
        textData.widthAbs = -leftMax + rightMax;

        textData.baselineOffset = staticLayout.getLineBaseline(0);

        // For example, wrap 100 and ink 103.2 give width 104; centered text shifts by ceil(1.6) =
        // 2 and right-aligned text by ceil(3.2) = 4.
        if (textData.widthAbs > wrapWidth) {
            // The ink is wider than the wrap width, so extend the width and shift aligned text
            textData.width = (int) Math.ceil(textData.widthAbs);
            if (textalign == Layout.Alignment.ALIGN_CENTER) {
                preXAdvance += (int) Math.ceil(0.5f * (textData.widthAbs - wrapWidth));
           }
            else if (textalign == Layout.Alignment.ALIGN_OPPOSITE) {
                preXAdvance += (int) Math.ceil(1.0f * (textData.widthAbs - wrapWidth));
            }
        }

        // Trim the space above the first line's ink and below the last line's ink
        float drawY = yAdvance - fontYAdvance;
        textData.baselineOffset += -fontYAdvance;
        textData.height -= fontYAdvance + bottomPad;

        // Half the stroke lies outside the glyph edge, so the text is shifted by half the weight
        // and the box grows by the full weight. A weight of 3 shifts by 1.5 and adds 3.
        if (addOutline) {
            float halfStrokeWidth = outlineWeight * 0.5f;
            preXAdvance += halfStrokeWidth;
            drawY += halfStrokeWidth;
            textData.width += outlineWeight;
            textData.height += outlineWeight;
        }

        // Make some padding
        textData.width += 2.0f;
        textData.height += 2.0f;

        if (canvas == null)
            return textData;
        // Only when not adding text, if the text would extend past the canvas bottom, lines is set
        // to 0 to report that there is no room, and nothing is drawn.
        if (!isAddText & (textData.height + drawY > canvas.getHeight()))
        {
            // No headroom
            textData.lines = 0;
            return textData;
        }

        if (!drawToCanvas) {
            return textData;
        }

        // Save and restore keep the translate from affecting later draws on the same canvas.
        canvas.save();

        if (!fontXIgnore) {
            // Compensate for the extra layout width used when not ignoring fontX
            int alignPad = canvasClipWidth - wrapWidth;
            float adjX = 0.0f;
            if ((fontAlign & 2) != 0) { // Right
                adjX = -alignPad;
            } else if ((fontAlign & 4) != 0) { // Center
                adjX = -(alignPad * 0.5f);
            }
            canvas.translate(preXAdvance + adjX, drawY);
        } else {
            canvas.translate(preXAdvance, drawY);
        }

        // Set the outline
        if (addOutline) {
            // The outline pass draws first, in the outline color, with the stroke style and
            // SRC_OVER.
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(outlineWeight);
            textPaint.setARGB(outlineA, outlineR, outlineG, outlineB);
            textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            staticLayout.draw(canvas);
        }

        // Then colour the remaining
        for (int i = 0; i < colorNum; ++i) {
            // Spans are added after the outline pass, so the outline stays one color. The start
            // and end indices refer to the text after any uppercasing, and each array needs at
            // least colorNum entries.
            spannable.setSpan(new ForegroundColorSpan(colorVal[i]), colorsStart[i], colorsEnd[i], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Finally print the thing
        textPaint.setStyle(Paint.Style.FILL);
        // The paint is shared per slot, so the style, stroke and color are set back for the fill
        // pass.
        textPaint.setStrokeWidth(0.0f);
        textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
        // DST_OVER puts the fill behind pixels already on the bitmap, so the outline drawn above
        // stays on top of the fill.
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        staticLayout.draw(canvas);

        canvas.restore();
        return textData;

    }
}
