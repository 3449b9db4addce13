/*
 * Reads resources under /res as images, raw bytes or 16-bit values, and builds images from
 * length-prefixed chunks inside a byte array. Chunk lengths are 4-byte little-endian ints read
 * through the static lengthBytes scratch array, and copyChunk leaves the length it read in
 * chunkLength for combineImage to use. The placeholder helpers fill '#' marks in text with numbers
 * or a string.
 */
package EvbeVan;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
	private static final byte[] lengthBytes = new byte[4];
	private static int chunkLength;

	public static Image loadImage(String name) {
		Image img = null;
		try
		{
			img = Image.createImage("/res/" + name);
		}
		catch(Exception e)
		{
		}

		return img;
	}

	/**
	 * The chunk at offset begins with its 4-byte little-endian length, and the image data follows
	 * it.
	 */
	public static Image imageFromBytes(byte[] buf, int offset) {
		System.arraycopy(buf, offset, lengthBytes, 0, 4);

		return Image.createImage(buf, offset + 4, readInt(lengthBytes, 0));
	}

	public static byte[] loadBytes(String name) {
		// resourceLength reads the whole resource once just to size the array, so the resource is
		// opened twice; if a read fails partway, the unread tail stays zero.
		byte arr[] = new byte[resourceLength(name)];
		try
		{
			DataInputStream dis = new DataInputStream(name.getClass().getResourceAsStream("/res/" + name));

			for(int i = 0; i < arr.length; i++)
				arr[i] = dis.readByte();

			dis.close();
		}
		catch(IOException e)
		{
		}

		return arr;
	}

	// Copies two length-prefixed chunks of data into one buffer, the first at offset 33.
	public static Image combineImage(int imageOffset, int paletteOffset, byte[] data) {
		byte[] buffer = null;
		Image img = null;

		try
		{
			int position;

			buffer = new byte[7000];
			position = 33;
			buffer = copyChunk(buffer, paletteOffset, position, data);
			// chunkLength holds the length copyChunk read last, so it must be read before the next
			// call.
			position += chunkLength;

			buffer = copyChunk(buffer, imageOffset, position, data);
			// The image chunk was placed at 33 plus the palette length, so this leaves position at
			// the start of that chunk's last 33 bytes: a 100-byte palette and a 500-byte image
			// give 600.
			position += chunkLength - 33;

			// Those last 33 bytes move to the front, and the image is built from the first
			// position bytes, so they are not repeated at the end.
			System.arraycopy(buffer, position, buffer, 0, 33);
			img = Image.createImage(buffer, 0, position);
			buffer = null;
			System.gc();
		}
		catch(Exception e)
		{
		}

		return img;
	}

	private static byte[] copyChunk(byte[] buffer, int offset, int position, byte[] data) {
		System.arraycopy(data, offset, lengthBytes, 0, 4);
		chunkLength = readInt(lengthBytes, 0);

		System.arraycopy(data, offset + 4, buffer, position, chunkLength);

		return buffer;
	}

	public static short[] loadShorts(String name) {
		// Each value is two bytes read big-endian by DataInputStream, unlike readShort below; an
		// odd trailing byte is not read.
		short arr[] = new short[resourceLength(name) / 2];
		try
		{
			DataInputStream dis = new DataInputStream(name.getClass().getResourceAsStream("/res/" + name));

			for(int i = 0; i < arr.length; i++)
				arr[i] = dis.readShort();

			dis.close();
		}
		catch(IOException e)
		{
			System.out.println(new StringBuffer().append("Error loadShortArray (").append(name).append(") : ").append(e).toString());
		}

		return arr;
	}

	private static int resourceLength(String file) {
		int len = 0;
		try
		{
			InputStream is = file.getClass().getResourceAsStream("/res/" + file);
			while(is.read() >= 0)
				len++;
			is.close();
		}
		catch(IOException e)
		{
		}

		return len;
	}

	/**
	 * Little-endian: bytes 0x34 then 0x12 give 0x1234.
	 */
	public static final short readShort(byte[] arr, int ind) {
		return (short) ((arr[ind] & 0xFF) + (((arr[ind + 1]) & 0xFF) << 8));
	}

	private static int readInt(byte[] arr, int ind) {
		return (arr[ind] & 0xFF) + (((arr[ind + 1]) & 0xFF) << 8) + (((arr[ind + 2]) & 0xFF) << 16) + (((arr[ind + 3]) & 0xFF) << 24);
	}

	/**
	 * The first '#' takes first and the second takes second; a value of -1 means used, and
	 * further '#' are dropped.
	 */
	public static String fillPlaceholders(String src, int first, int second) {
		String output = "";
		for(int i = 0; i < src.length(); i++)
		{
			char ch = src.charAt(i);

			if(ch == '#')
			{
				if(first != -1)
				{
					output = (new StringBuffer().append(output).append(first)).toString();
					first = -1;
				}
				else if(second != -1)
				{
					output = (new StringBuffer().append(output).append(second)).toString();
					second = -1;
				}
			}
			else
			{
				output = (new StringBuffer().append(output).append(src.charAt(i))).toString();
			}
		}

		return output;
	}

	/**
	 * Every '#' is replaced by data, so "Round #" with "2" gives "Round 2".
	 */
	public static String fillPlaceholder(String src, String data) {
		String output = "";
		for(int i = 0; i < src.length(); i++)
		{
			char ch = src.charAt(i);

			if(ch == '#')
			{
				output = (new StringBuffer().append(output).append(data)).toString();
			}
			else
			{
				output = (new StringBuffer().append(output).append(src.charAt(i))).toString();
			}
		}

		return output;
	}
}
