package EvbeVan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class BoxingMidlet extends MIDlet {
	private BoxingGameCanvas canvas;

	protected void startApp() {
		// The host calls startApp again after a pause; the game keeps its one canvas.
		if(canvas != null)
			return;

		canvas = new BoxingGameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startApp();
		canvas.startGame();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		BoxingGameCanvas.stopSound();
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
