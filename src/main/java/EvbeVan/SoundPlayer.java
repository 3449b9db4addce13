/*
 * Plays one sound track at a time, picked by index into BoxingGameCanvas.soundNames, using players
 * that loadPlayers creates once from ".mid" resources. play stores the track in the static
 * currentTrack and runs the start logic directly for track 0, or on a new thread otherwise. run
 * starts the track only when nothing is playing or its priority is higher than the playing one's.
 * halt stops it and resets the priority to 0.
 */
package EvbeVan;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer extends SoundTask implements PlayerListener {
	public static boolean nokiaQuirks = false;

	private static Player[] players;
	private static Player currentPlayer = null;
	private static int currentPriority = 0;
	private static int currentTrack;
	private static String[][] mimeTypes = { { "audio/amr", ".amr" }, { "audio/midi", ".mid" } };

	public SoundPlayer() {
		String platform = System.getProperty("microedition.platform");
		// This platform prefix changes both loading and starting: players are prefetched at load
		// and then rewound with setMediaTime(0) before each start instead of being prefetched
		// there.
		nokiaQuirks = (platform != null) && platform.startsWith("Nokia66");
	}

	public final void playerUpdate(Player player, String evt,
			Object data) {
	}

	public final void halt() {
		if(currentPlayer != null)
		{
			try
			{
				currentPlayer.stop();
				currentPlayer = null;
			}
			catch(Exception e)
			{
			}
		}

		currentPriority = 0;
	}

	public final void play(int n) {
		currentTrack = n;

		if(currentTrack == 0)
			this.run();
		else
			(new Thread(this)).start();
	}

	public final void run() {
		int track = currentTrack;
		if(track < 0 || track >= BoxingGameCanvas.soundNames.length)
		{
			return;
		}

		Player player = players[track];
		if(player == null)
			return;

		int priority = priorities[track];

		if(currentPlayer != null)
		{
			// With the listed priorities, track 6 (30) cuts off track 0 (25), while track 1 (20)
			// is skipped as long as track 0 is playing.
			if(currentPlayer.getState() == Player.STARTED && priority <= currentPriority)
				return;
		}

		halt();

		try
		{
			if(track == 0)
				player.setLoopCount(9999);
			else
				player.setLoopCount(1);

			if(nokiaQuirks)
			{
				player.setMediaTime(0L);
			}
			else
			{
				player.prefetch();
			}

			player.start();

			currentPlayer = player;
			currentPriority = priority;
		}
		catch(Exception e)
		{
		}
	}

	public final void loadPlayers() {
		players = new Player[BoxingGameCanvas.soundNames.length];

		byte musicBuffer[] = null;
		ByteArrayInputStream bais = null;

		for(int i = 0; i < players.length; i++)
		{
			// Every track uses the second mimeTypes entry, MIDI with the ".mid" extension.
			String ext = mimeTypes[1][1];
			String mime = mimeTypes[1][0];

			if((musicBuffer = ResourceLoader.loadBytes(BoxingGameCanvas.soundNames[i] + ext)) != null)
			{
				bais = new ByteArrayInputStream(musicBuffer);
				try
				{
					final Player player = Manager.createPlayer(bais, mime);
					player.realize();
					if(nokiaQuirks)
					{
						player.prefetch();
					}
					players[i] = player;
					bais.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	}
}
