/*
 * Mutable text styling settings for an editor, defaulting to 12-point black Helvetica Neue on
 * white with id 1; only the font size can change after construction.
 */
package com.talmezo.fluencyflex.beans;

import android.graphics.Color;

/**
 * TextFormat
 */
public class TextFormat {

    private float kDefaultFontSize = 12.0f;

    private float fontSize = 12.0f;
    private int textColor = Color.BLACK;
    private String fontName = "Helvetica Neue";
    private int editorBackgroundColor = Color.WHITE;
    private int textFormatId = 1;

    public int getEditorBackgroundColor() {
        return editorBackgroundColor;
    }

    public String getFontName() {
        return fontName;
    }

    public float getFontSize() {
        return fontSize;
    }

    public int getTextColor() {
        return textColor;
    }
    public int getTextFormatId() {
        return textFormatId;
    }

    /**
     * Returns "100%" only when lastFontSize exactly equals 12. Otherwise lastFontSize is ignored
     * and the result is the truncated current fontSize times 8; for example, fontSize 14.5 gives
     * 14 * 8 = "112%".
     */
    public String percentIncreaseInFont(float lastFontSize) {
        if(lastFontSize == kDefaultFontSize) {
            return "100%";
        } else {
            return (int) (fontSize - kDefaultFontSize + kDefaultFontSize) * 8 + "%";
        }
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public TextFormat(float fontSize, int textColor, String fontName, int editorBackgroundColor, int textFormatId) {
        this.fontSize = fontSize;
        this.textColor = textColor;
        this.fontName = fontName;
        this.editorBackgroundColor = editorBackgroundColor;
        this.textFormatId = textFormatId;
    }

    public TextFormat() {
    }
}
