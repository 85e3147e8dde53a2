package unnamed;

import com.lanlenia.games.anakonda.full.AnakondaMidlet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator, headless and in-process, with a fresh memory record store, and
 * acts as its player.
 */
final class Phone {
	static AnakondaMidlet midlet;

	static AnakondaMidlet start() {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {
			"--rms", "memory", "--appclassloader", "system", AnakondaMidlet.class.getName()
		});
		return midlet = (AnakondaMidlet) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the game and opens the main menu from the splash with the left soft key. */
	static MainCanvas openMenu() throws Exception {
		start();
		MainCanvas canvas = shown(MainCanvas.class, null);
		for (int i = 0; i < 100 && canvas.state != 2; i++)
			Thread.sleep(50);
		canvas.keyPressed(-6);
		shown(List.class, "Menu");
		return canvas;
	}

	/**
	 * Starts the game's part as the splash's wipe does, on the Speed Level form, with the game
	 * timer stopped so that the test ticks it.
	 */
	static SnakeCanvas game() throws Exception {
		start();
		midlet.startGame();
		midlet.timer.cancel();
		shown(Form.class, "Speed Level");
		return midlet.game;
	}

	/** Waits for the wipe's thread to schedule the game timer, which it does just after the form. */
	static void awaitGameTimer() throws Exception {
		for (int i = 0; i < 100 && (midlet.gameTicker == null || midlet.gameTicker.scheduledExecutionTime() == 0); i++)
			Thread.sleep(10);
	}

	/**
	 * Waits for the display to show a screen of this type and title (null for any) and returns it.
	 */
	static <T extends Displayable> T shown(Class<T> type, String title) throws Exception {
		for (int i = 0; i < 100; i++) {
			Displayable d = Display.getDisplay(midlet).getCurrent();
			if (type.isInstance(d) && (title == null || title.equals(d.getTitle())))
				return type.cast(d);
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " " + title + " not shown");
	}

	/** Selects an item of the menu on show, as the select key does. */
	static void choose(String item) throws Exception {
		List menu = shown(List.class, "Menu");
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(item)) {
				menu.setSelectedIndex(i, true);
				listener(menu).commandAction(List.SELECT_COMMAND, menu);
				return;
			}
		}
		throw new AssertionError(item + " not in the menu");
	}

	/** Presses the soft key that carries the command with this label on the screen on show. */
	static void press(String label) throws Exception {
		Displayable d = Display.getDisplay(midlet).getCurrent();
		for (Object c : (Vector<?>) call(d, "getCommands")) {
			if (((Command) c).getLabel().equals(label)) {
				listener(d).commandAction((Command) c, d);
				return;
			}
		}
		throw new AssertionError(label + " not on " + d);
	}

	static CommandListener listener(Displayable d) throws Exception {
		return (CommandListener) call(d, "getCommandListener");
	}

	private static Object call(Displayable d, String name) throws Exception {
		Method m = Displayable.class.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(d);
	}

	/** Reads a record of one of the game's record stores. */
	static byte[] record(String store, int id) throws Exception {
		RecordStore records = RecordStore.openRecordStore(store, false);
		try {
			return records.getRecord(id);
		} finally {
			records.closeRecordStore();
		}
	}

	/** Reads a field the game keeps to itself. */
	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
