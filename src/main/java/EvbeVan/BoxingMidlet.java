package EvbeVan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class BoxingMidlet extends MIDlet {
	private BoxingGameCanvas canvas;

	protected void startApp() {
		// The host calls startApp again after a pause; the game keeps its one canvas.
		if(canvas != null)
			return;

		// The canvas loads what its first frames draw before it is shown.
		canvas = new BoxingGameCanvas(this);
		canvas.startApp();
		Display.getDisplay(this).setCurrent(canvas);
		// Starts only after the canvas is current, so its first frames draw on the screen.
		canvas.startGame();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		BoxingGameCanvas.stopSound();
	}

	public void quit() {
		// The host does not call destroyApp after notifyDestroyed, so the sound is stopped here
		// first.
		destroyApp(true);
		notifyDestroyed();
	}
}
