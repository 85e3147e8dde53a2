/*
 * Drives the menu screens in the emulator as a player would: the splash and its soft key, high
 * scores, settings, help, about and exit. The splash timer is cancelled where a test needs exact
 * timing, so its ticker is run by hand; 50 ms stands for each tick.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	@Test
	public void startShowsTheLogosThenTheSplashWhereTheLeftSoftKeyOpensTheMenu() throws Exception {
		Phone.start();
		MainCanvas canvas = Phone.shown(MainCanvas.class, null);
		// Cancelling the timer and zeroing elapsed leaves only the hand-run ticks below to move
		// the splash on.
		canvas.timer.cancel();
		canvas.ticker.elapsed = 0;
		// Each tick stands for 50 ms.
		tick(canvas, 19);
		assertEquals(0, canvas.state);
		// The 20th tick, 1000 ms in, moves from the logos (state 0) to state 1.
		tick(canvas, 1);
		assertEquals(1, canvas.state);
		tick(canvas, 19);
		// The left soft key is pressed one tick before the splash reaches state 2. The canvas must
		// still be on show after the sleep, which gives the display time to change.
		canvas.keyPressed(-6);
		Thread.sleep(200);
		assertSame(canvas, Display.getDisplay(Phone.midlet).getCurrent());
		tick(canvas, 1);
		assertEquals(2, canvas.state);
		canvas.keyPressed(-6);
		List menu = Phone.shown(List.class, "Menu");
		assertEquals(6, menu.size());
		assertEquals("Start game", menu.getString(0));

		// Pausing and resuming must bring back the menu that was on show, not the splash.
		Phone.midlet.pauseApp();
		Phone.midlet.startApp(); // the phone resumes it
		Thread.sleep(200);
		assertSame(menu, Display.getDisplay(Phone.midlet).getCurrent());
	}

	/**
	 * Runs the splash ticker directly, once for each tick.
	 */
	private static void tick(MainCanvas canvas, int times) {
		for (int i = 0; i < times; i++)
			canvas.ticker.run();
	}

	@Test
	public void highScoresShowTheTableUntilAnyKey() throws Exception {
		Phone.openMenu();
		Phone.choose("High scores");
		HighScoreCanvas table = Phone.shown(HighScoreCanvas.class, null);
		// A fresh store holds three entries named "NEW" with score 0.
		assertArrayEquals(new String[] { "NEW", "NEW", "NEW" }, table.names);
		assertArrayEquals(new short[3], table.scores);
		// Record 5 holds a name as plain bytes, in the same way that record 1 does.
		assertEquals("NEW", new String(Phone.record("Anakonda HighScore", 5)));
		table.keyPressed(35);
		Phone.shown(List.class, "Menu");
	}

	@Test
	public void settingsSaveVibrateOnlyWhenChangedAndTheNextStartReadsIt() throws Exception {
		Phone.openMenu();
		RecordStore settings = RecordStore.openRecordStore("settings", false);
		// Vibrate on, with a bit the game never sets: only a save clears it.
		settings.setRecord(1, new byte[] { 3 }, 0, 1);
		settings.closeRecordStore();
		Phone.choose("Settings");
		ChoiceGroup vibrate = (ChoiceGroup) Phone.shown(Form.class, "Settings").get(0);
		assertTrue(vibrate.isSelected(0));
		Phone.press("OK");
		Phone.shown(List.class, "Menu");
		assertEquals(3, Phone.record("settings", 1)[0]);

		Phone.choose("Settings");
		Phone.shown(Form.class, "Settings");
		vibrate.setSelectedIndex(0, false);
		Phone.press("OK");
		Phone.shown(List.class, "Menu");
		assertEquals(0, Phone.record("settings", 1)[0]);

		SnakeCanvas.vibrationEnabled = true; // as a new run has it before the settings are read
		// The new canvas reads the settings store as a fresh start would. Its timer is cancelled
		// so it does not run on.
		new MainCanvas(Phone.midlet, true).timer.cancel();
		assertFalse(SnakeCanvas.vibrationEnabled);
		assertFalse(MainCanvas.vibrateChoice.isSelected(0));
	}

	@Test
	public void helpAndAboutGoBackToTheMenu() throws Exception {
		Phone.openMenu();
		Phone.choose("Help");
		Form help = Phone.shown(Form.class, "Help");
		assertTrue(((StringItem) help.get(0)).getText().contains("2, 4, 6, 8"));
		Phone.press("Back");
		Phone.choose("About");
		Form about = Phone.shown(Form.class, "About");
		assertTrue(((StringItem) about.get(0)).getText().contains("1.0.1"));
		Phone.press("Back");
		Phone.shown(List.class, "Menu");
	}

	@Test
	public void exitStopsTheMenuTimerAndEndsTheMidlet() throws Exception {
		MainCanvas canvas = Phone.openMenu();
		Phone.choose("Exit");
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		// Once the timer has stopped, elapsed must stay the same across the 200 ms sleep.
		int elapsed = canvas.ticker.elapsed;
		Thread.sleep(200);
		assertEquals(elapsed, canvas.ticker.elapsed);
	}
}
