/*
 * Runs the MIDlet's life cycle and switches the display between the menu canvas and the game. The
 * constructor stores the single instance that the static quit and showMenu use, and builds the
 * high-score screen once. startGame reuses one SnakeCanvas and drives it with a new PhaseTimerTask
 * on a new Timer; showMenu and quit cancel that Timer before leaving.
 */
package com.lanlenia.games.anakonda.full;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.HighScoreCanvas;
import unnamed.MainCanvas;
import unnamed.PhaseTimerTask;
import unnamed.SnakeCanvas;

public class AnakondaMidlet extends MIDlet {
	/**
	 * Set by the constructor; quit clears it.
	 */
	private static AnakondaMidlet instance = null;

	public SnakeCanvas game;
	public PhaseTimerTask gameTicker;
	public HighScoreCanvas highScores;
	public Timer timer = null;

	public AnakondaMidlet() {
		instance = this;
		highScores = new HighScoreCanvas(this);
	}

	public void startApp() {
		// Called again on each resume from pause; only the first start shows the intro.
		if (Display.getDisplay(this).getCurrent() == null)
			Display.getDisplay(this).setCurrent(new MainCanvas(this, true));
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
	}

	public static void quit() {
		if (instance.timer != null) {
			instance.timer.cancel();
			instance.timer = null;
		}

		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public static void showMenu() {
		if (instance.timer != null) {
			instance.timer.cancel();
			instance.timer = null;
		}
		instance.gameTicker = null;
		System.gc();
		Display.getDisplay(instance).setCurrent(new MainCanvas(instance, false));
	}

	public void startGame() {
		try {
			if (game == null) {
				game = new SnakeCanvas(this);
			} else
				game.resetGame();
			// A TimerTask can be scheduled only once and a cancelled Timer cannot be reused, so
			// each game start needs both anew.
			gameTicker = new PhaseTimerTask(game);
			timer = new Timer();
			timer.schedule(gameTicker, 50, 50);
		} catch (Exception ex) {
			Alert alert = new Alert("Exception occured", ex.toString(), null, AlertType.ERROR);
			// The error stays up until dismissed, then the menu canvas shows.
			alert.setTimeout(Alert.FOREVER);
			Display.getDisplay(this).setCurrent(alert, new MainCanvas(this, false));
		}
	}
}
