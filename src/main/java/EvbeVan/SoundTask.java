package EvbeVan;

public abstract class SoundTask extends Thread {
	/**
	 * Indexed by track; used as playback priority, so a longer value can cut off a shorter one.
	 */
	public static final byte[] durations = { 25, 20, 13, 12, 11, 10, 30 };

	public abstract void loadPlayers();

	public abstract void play(int n);

	public abstract void halt();
}
