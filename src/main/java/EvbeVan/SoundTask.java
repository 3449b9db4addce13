package EvbeVan;

public abstract class SoundTask extends Thread {
	/**
	 * Indexed by track; a higher value can cut off a lower one.
	 */
	public static final byte[] priorities = { 25, 20, 13, 12, 11, 10, 30 };

	public abstract void loadPlayers();

	public abstract void play(int n);

	public abstract void halt();
}
