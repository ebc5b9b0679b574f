/*
 * Draws bold system-font text on a Graphics, splitting it into rows at the two-character sequence
 * backslash-n rather than at newline characters. getTextHeight and drawTextMultiple step between
 * rows by the same amount, one and a half times the font height truncated to int, so the reported
 * height matches the rows drawn. Each row goes through drawText, which puts the text on its
 * baseline with a per-size upward shift and then restores the color and clip.
 */
package com.sonyericsson.walkmate.font;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class FontRenderer {
	
	private static final Font SYSTEM_FONT_SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static final Font SYSTEM_FONT_MEDIUM = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private static final Font SYSTEM_FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	/**
	 * These are the font codes all three methods accept; any other value falls back to the medium
	 * font.
	 */
	public static final int FONT_SMALL = 0;
	public static final int FONT_MEDIUM = 1;
	public static final int FONT_LARGE = 2;
	
	public static final int getTextHeight(int font, String buffer) {
		int pos = 0, y = 0, offset, yDistance = 0;
		
		switch (font) {
		
			case FONT_SMALL:
				// Example line step: a font 12 pixels high gives (int)(12 * 1.5) = 18.
				yDistance = (int) (FontRenderer.SYSTEM_FONT_SMALL.getHeight() * 1.5);
				break;
			case FONT_MEDIUM:
				yDistance = (int) (FontRenderer.SYSTEM_FONT_MEDIUM.getHeight() * 1.5);
				break;
			case FONT_LARGE:
				yDistance = (int) (FontRenderer.SYSTEM_FONT_LARGE.getHeight() * 1.5);
				break;
			default:
				yDistance = (int) (FontRenderer.SYSTEM_FONT_MEDIUM.getHeight() * 1.5);
				break;
		
		}
		
		// An empty buffer gives 0. Two words joined by one separator give two rows, 36 pixels with
		// an 18-pixel step. A separator at the very end adds no extra row.
		while (pos < buffer.length()) {
			
			if ((offset = buffer.indexOf("\\n", pos)) == -1) {
				
				y += yDistance;
				break;
				
			}
			
			// Skips both characters of the separator.
			pos = (offset + 2);
			y += yDistance;
			
		}
		
		return y;
		
	}
	
	public static final void drawTextMultiple(Graphics g, int anchorX, int anchorY, int anchor, int font, int color, String buffer) {
		// anchorY is the baseline of the first row; each later row moves down by one line step.
		int pos = 0, y = anchorY, offset, yDistance = 0;
		
		switch (font) {
			
			case FONT_SMALL:
				yDistance = (int) (FontRenderer.SYSTEM_FONT_SMALL.getHeight() * 1.5);
				break;
			case FONT_MEDIUM:
				yDistance = (int) (FontRenderer.SYSTEM_FONT_MEDIUM.getHeight() * 1.5);
				break;
			case FONT_LARGE:
				yDistance = (int) (FontRenderer.SYSTEM_FONT_LARGE.getHeight() * 1.5);
				break;
			default:
				yDistance = (int) (FontRenderer.SYSTEM_FONT_MEDIUM.getHeight() * 1.5);
				break;
		
		}
		
		while (pos < buffer.length()) {
			
			if ((offset = buffer.indexOf("\\n", pos)) == -1) {
				
				FontRenderer.drawText(g, anchorX, y, anchor, font, color, buffer.substring(pos));
				
				break;
				
			}
			
			FontRenderer.drawText(g, anchorX, y, anchor, font, color, buffer.substring(pos, offset));
			
			pos = (offset + 2);
			y += yDistance;
			
		}
	}
	
	public static final int drawText(Graphics g, int anchorX, int anchorY, int anchor, int font, int color, String text) {
		Font textFont;
		
		// Color and clip are restored before returning, but the font set below stays on g.
		int oldClipX, oldClipY, oldClipWidth, oldClipHeight, oldColor, textWidth = 0, adjustment = 0;
		
		oldClipX = g.getClipX();
		oldClipY = g.getClipY();
		
		oldClipWidth = g.getClipWidth();
		oldClipHeight = g.getClipHeight();
		
		oldColor = g.getColor();
		
		switch (font) {
		
			case FONT_SMALL:
				textFont = FontRenderer.SYSTEM_FONT_SMALL;
				// Raises the baseline by 3 pixels for small and medium and by 5 for large; the
				// default case keeps 0.
				adjustment = -3;
				break;
			case FONT_MEDIUM:
				textFont = FontRenderer.SYSTEM_FONT_MEDIUM;
				adjustment = -3;
				break;
			case FONT_LARGE:
				textFont = FontRenderer.SYSTEM_FONT_LARGE;
				adjustment = -5;
				break;
			default:
				textFont = FontRenderer.SYSTEM_FONT_MEDIUM;
				break;
		
		}
		
		g.setColor(color);
		g.setFont(textFont);
		
		textWidth = g.getFont().stringWidth(text);
		
		g.drawString(text, anchorX, anchorY + adjustment, Graphics.BASELINE | anchor);
		
		g.setColor(oldColor);
		
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		
		// This is the width in pixels of the drawn text in the chosen font.
		return textWidth;
		
	}
}
