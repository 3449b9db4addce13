/*
 * Draws text from a sprite sheet with one glyph frame per character, or with the small system font
 * and a one-pixel dark shadow when glyphs is null. charIndex turns each character into a frame
 * number, and stringWidth and drawChar advance by that frame's width. drawCentered shifts the
 * start left by half the measured width, and drawWrapped splits text into lines and centres each
 * one. drawString, drawCentered and drawWrapped return the y just below the text they cover, and
 * drawWrapped with draw false only measures.
 */
package EvbeVan;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
	public int glyphWidth;
	public int lineHeight;
	public Sprite glyphs;
	public int spacing = 1;
	private boolean proportional = true;

	public BitmapFont(int gWidth, int gHeight) {
		this.glyphWidth = gWidth;
		this.lineHeight = gHeight;
	}

	/**
	 * Characters from space through underscore map to frames 0 to 63, so 'A' (65) gives 33; others
	 * are looked up in the extra-character list and take frames from 64 on if found, else frame 0.
	 */
	private static int charIndex(char ch) {
		if(ch < ' ' || ch >= '`')
		{
			int index = "\u00c4\u00c1\u00c0\u00da\u00d9\u00dc\u00c9\u00c8\u00ca\u00c7\u00cd\u00cc\u00ce\u00cf\u00d6\u00d3\u00d2\u00d1\u00c2\u00a1\u00bf\u011e\u0130\u015e".indexOf(ch);
			if(index >= 0)
				return 32 + 32 + index;
			return 0;
		}

		return ch - 32;
	}

	public final int stringWidth(String str) {
		if(glyphs == null)
			return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(str);

		int totalWidth = 0;
		for(int i = 0; i < str.length(); i++)
		{
			int iGlyph = charIndex(str.charAt(i));
			// Element 6*i+3 is the frame's width in the sheet, used as the advance; a zero-width
			// glyph counts as half glyphWidth, so with glyphWidth 8 and spacing 1 it adds 5.
			int adv = glyphs.frames[iGlyph * 6 + 3];

			if(proportional)
			{
				if(adv == 0)
				{
					totalWidth += glyphWidth / 2 + spacing;
				}
				else
				{
					totalWidth += adv + spacing;
				}
			}
			else
			{
				totalWidth += adv + spacing;
			}
		}

		return totalWidth;
	}

	private int drawChar(Graphics g, int x, int y, char c) {
		if(glyphs == null)
			return 0;

		int i = charIndex(c);
		int adv = glyphs.frames[i * 6 + 3];

		glyphs.draw(g, x, y, i);

		if(proportional)
		{
			if(adv == 0)
				adv = glyphWidth / 2;
			return adv + spacing;
		}
		else
		{
			return glyphWidth;
		}
	}

	public final int drawString(Graphics g, int x, int y, String str) {
		if(glyphs == null)
		{
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setClip(0, 0, 128, 128);
			g.setColor(0x000000);
			g.drawString(str, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(0xFFFFFF);
			g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
			for(int i = 0; i < str.length(); i++)
			{
				x += drawChar(g, x, y, str.charAt(i));
			}
		}

		return y + lineHeight;
	}

	public final int drawCentered(Graphics g, int x, int y, String str) {
		if(glyphs == null)
		{
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setClip(0, 0, 128, 128);
			g.setColor(0x000000);
			g.drawString(str, x + 1, y + 1, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xFFFFFF);
			g.drawString(str, x, y, Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			int totalWidth = stringWidth(str);
			drawString(g, x - totalWidth / 2, y, str);
		}

		return y + lineHeight;
	}

	public final int drawWrapped(Graphics g, int cx, int y, String str, int wrapWidth, boolean draw) {
		int lastY = y;
		int i = 0;
		int line = 0;
		// Lines are cut by character count, with glyphWidth taken as the width of every character:
		// wrapWidth 40 and glyphWidth 8 allow 5 characters per line.
		int maxCharsPerLine = wrapWidth / glyphWidth;

		if(str.length() <= maxCharsPerLine)
		{
			if(draw)
				drawCentered(g, cx, y, str);
		}
		else
		{
			while(i < str.length())
			{
				// The break falls at the last space inside the window, or at the window's end if
				// there is none; positions past the string count as spaces, so "ab cd efg" at 5
				// per line gives "ab", "cd", "efg".
				int lastSpace = i + maxCharsPerLine;
				for(int j = i; j < i + maxCharsPerLine; j++)
				{
					char ch = (j >= str.length()) ? ' ' : str.charAt(j);
					if(ch == ' ')
						lastSpace = j;
				}

				String lineStr = "";
				for(int j = i; j < lastSpace; j++)
				{
					if(j < str.length())
					{
						lineStr = (new StringBuffer().append(lineStr).append(str.charAt(j))).toString();
					}
				}

				i = lastSpace;
				// Steps over the space at the break so the next line does not start with it.
				if(lastSpace < str.length() && str.charAt(lastSpace) == ' ')
					i++;

				lastY = y + line * (lineHeight + 1);
				if(draw)
					drawCentered(g, cx, lastY, lineStr);
				line++;
			}
		}

		return lastY + lineHeight;
	}
}
