/*
 * Holds one sheet image plus a short array of frame records loaded from a .bin file of the same
 * base name, and draws a single frame at a time by clipping.
 */
package EvbeVan;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	private Image img;
	public short[] frames;

	public Sprite() {
	}

	public Sprite(String file) {
		load(file);
	}

	public Sprite(Image img, short[] frames) {
		this.img = img;
		this.frames = frames;
	}

	private boolean load(String file) {
		try
		{
			img = ResourceLoader.loadImage(file);
		}
		catch(Exception e)
		{
			System.out.println(e);
		}

		if(img == null)
			return false;

		// Drops the last four characters of the name, so "boxer.png" reads "boxer.bin".
		frames = ResourceLoader.loadShorts(new StringBuffer().append(file.substring(0, file.length() - 4)).append(".bin").toString());
		if(frames == null)
			return false;

		return true;
	}

	public final void draw(Graphics g, int x, int y, int n) {
		if(img == null){
			return;
		}

		// Frame n takes six values starting at 6*n+1: source x, source y, width, height, and the
		// anchor x and y that are subtracted from the draw position.
		int idx = 6 * n + 1;
		int srcX = frames[idx++];
		int srcY = frames[idx++];
		int w = frames[idx++];
		int h = frames[idx++];
		int anchorX = frames[idx++];
		int anchorY = frames[idx];
		int drawX = x - anchorX;
		int drawY = y - anchorY;

		// The clip cuts the single frame out of the whole sheet, which is drawn offset so the
		// frame lands at drawX, drawY.
		g.setClip(drawX, drawY, w, h);
		g.drawImage(img, drawX - srcX, drawY - srcY, Graphics.LEFT | Graphics.TOP);
	}
}
