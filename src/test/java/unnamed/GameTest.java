package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanlenia.games.anakonda.full.AnakondaMidlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class GameTest {
	private SnakeCanvas game;

	/** Starts a game at the default speed 4, on "Ready", with the snake at (2..4, 12) heading right. */
	private void play() throws Exception {
		game = Phone.game();
		Phone.press("Start");
	}

	/** One tick of the game timer, after the given time has passed. */
	private void tick(int millis) {
		game.stateChangeTime -= millis;
		Phone.midlet.gameTicker.run();
	}

	private byte[][] grid() throws Exception {
		return (byte[][]) Phone.get(game, "grid");
	}

	/**
	 * Takes the food off the board and returns where it lay, checking that there was one. The
	 * head's cell is passed over: it keeps what it held until the head leaves it.
	 */
	private int[] takeFood() throws Exception {
		int[] food = null;
		byte[][] grid = grid();
		for (int col = 0; col < grid.length; col++) {
			for (int row = 0; row < grid[col].length; row++) {
				if (grid[col][row] == 2 && (col != game.headCell[0] || row != game.headCell[1])) {
					assertNull(food);
					food = new int[] { col, row };
					grid[col][row] = 0;
				}
			}
		}
		return food;
	}

	/** Puts the only food in the cell ahead of the head and moves onto it. */
	private void eat() throws Exception {
		takeFood();
		grid()[game.headCell[0] + 1][game.headCell[1]] = 2;
		game.moveSnake();
	}

	private void crash() throws Exception {
		takeFood();
		tick(1000); // Ready is over
		while (game.gameState == 0)
			game.moveSnake();
	}

	@Test
	public void startGameWipesToTheSpeedFormThenReadyThenMovesAtTheChosenSpeed() throws Exception {
		MainCanvas splash = Phone.openMenu();
		Phone.choose("Start game");
		assertEquals(3, splash.state); // the wipe to "Loading / Please Wait..."
		Gauge speed = (Gauge) Phone.shown(Form.class, "Speed Level").get(0);
		assertEquals(9, speed.getMaxValue());
		assertEquals(4, speed.getValue());
		Phone.awaitGameTimer();
		Phone.midlet.timer.cancel();
		game = Phone.midlet.game;
		Phone.press("Start");
		assertSame(game, Phone.shown(SnakeCanvas.class, null));
		tick(0);
		assertEquals(3, game.gameState); // "Ready" for 1 s
		tick(1000);
		assertEquals(0, game.gameState);
		int moved = game.headCell[0];
		for (int i = 0; i < 6 && game.headCell[0] == moved; i++)
			tick(0);
		moved = game.headCell[0];
		// Every tick stands for 50 ms; at speed 4 the snake moves every 300 ms.
		for (int i = 1; i < 6; i++) {
			tick(0);
			assertEquals(moved, game.headCell[0]);
		}
		tick(0);
		assertEquals(moved + 1, game.headCell[0]);
	}

	@Test
	public void digitsTurnTheSnakeAndUpDownTurnRelativeToItsHeading() throws Exception {
		play();
		tick(1000);
		int up = game.getKeyCode(Canvas.UP);
		int down = game.getKeyCode(Canvas.DOWN);
		int[][] steps = {
			// key, then the head's column, row and heading after one step
			{ 50, 4, 11, 3 },
			{ 50, 4, 10, 3 }, // along the heading: dropped
			{ 52, 3, 10, 5 },
			{ 56, 3, 11, 4 },
			{ down, 2, 11, 5 }, // heading down, down turns left
			{ up, 2, 12, 4 }, // heading left, up turns down
			{ 54, 3, 12, 6 },
			{ up, 3, 11, 3 }, // heading right, up is up
		};
		for (int[] step : steps) {
			game.keyPressed(step[0]);
			game.moveSnake();
			assertArrayEquals(new byte[] { (byte) step[1], (byte) step[2] }, game.headCell);
			assertEquals(step[3], game.headType);
		}
	}

	@Test
	public void foodGrowsTheSnakeByTwoScoresAndComesBackElsewhere() throws Exception {
		play();
		tick(1000);
		eat();
		assertEquals(5, Phone.get(game, "score")); // 15 - 14 left + level 0 + speed 4
		int[] food = takeFood();
		assertTrue(food[0] > 0 && food[0] < 13 && food[1] > 0 && food[1] < 13);
		game.moveSnake();
		game.moveSnake();
		assertEquals(3, game.tailCell[0]);
		game.moveSnake();
		assertEquals(4, game.tailCell[0]);
	}

	@Test
	public void theFifteenthFoodClearsTheLevelAndEachCycleOfTenAddsSpeed() throws Exception {
		play();
		tick(1000);
		Phone.set(game, "level", (short) 9);
		Phone.set(game, "foodRemaining", (byte) 1);
		eat();
		assertEquals(4, game.gameState); // "Level Cleared!" for 2 s
		tick(1000);
		assertEquals(4, game.gameState);
		tick(2000);
		assertEquals(3, game.gameState);
		assertEquals((short) 0, Phone.get(game, "level"));
		assertEquals((short) 5, Phone.get(game, "speed"));
		assertEquals(250, game.tickDelay);
	}

	@Test
	public void crashesCostLivesThenGameOverTakesTheHighScoreAndNewGameStartsAgain() throws Exception {
		play();
		tick(1000);
		eat();
		PrintStream out = System.out;
		ByteArrayOutputStream phone = new ByteArrayOutputStream();
		System.setOut(new PrintStream(phone, true));
		try {
			crash();
		} finally {
			System.setOut(out);
		}
		assertTrue(phone.toString().contains("Vibra"));
		assertEquals(2, game.lives); // "2 Lives Left" for 1 s
		tick(500);
		assertEquals(2, game.gameState);
		tick(1000);
		assertEquals(3, game.gameState);
		assertArrayEquals(new byte[] { 4, 12 }, game.headCell);
		assertEquals(5, Phone.get(game, "score"));

		crash();
		tick(1000);
		crash();
		assertEquals(0, game.lives); // "Game Over"
		TextField name = (TextField) Phone.shown(Form.class, "New High Score!").get(0);
		assertEquals(5, name.getMaxSize());
		name.setString("Ann");
		Phone.press("OK");
		Phone.shown(HighScoreCanvas.class, null).keyPressed(35);
		assertEquals("Ann", new String(Phone.record("Anakonda HighScore", 1)));
		assertArrayEquals(new byte[] { 0, 5 }, Phone.record("Anakonda HighScore", 2));
		tick(1000);
		assertEquals(2, game.gameState);

		Phone.shown(SnakeCanvas.class, null).keyPressed(-6);
		Phone.choose("New game");
		Phone.shown(Form.class, "Speed Level");
		assertEquals(3, game.lives);
		assertEquals(0, Phone.get(game, "score"));
		assertEquals((short) 0, Phone.get(game, "level"));
	}

	@Test
	public void starPausesAndResumesAndTheGameMenuPausesUntilResume() throws Exception {
		play();
		game.keyPressed(42);
		assertEquals(1, game.gameState); // "Paused" from "Ready"
		game.keyPressed(42);
		assertEquals(0, game.gameState);
		game.keyPressed(42);
		assertEquals(1, game.gameState);
		game.keyPressed(42);

		game.keyPressed(-7);
		assertEquals(1, game.gameState);
		List menu = Phone.shown(List.class, "Menu");
		assertEquals(3, menu.size());
		assertEquals("Settings", menu.getString(0));
		Phone.press("Resume");
		assertSame(game, Phone.shown(SnakeCanvas.class, null));
		assertEquals(0, game.gameState);
		int moved = game.headCell[0];
		for (int i = 0; i < 6; i++)
			tick(0);
		assertEquals(moved + 1, game.headCell[0]);

		game.keyPressed(42);
		game.keyPressed(-7);
		Phone.shown(List.class, "Menu");
		Phone.press("Resume");
		int[] resumed = screen();
		game.render(); // the board as it is, with no "Paused"
		assertArrayEquals(screen(), resumed);
	}

	private int[] screen() throws Exception {
		Image buffer = (Image) Phone.get(game, "backBuffer");
		int[] pixels = new int[buffer.getWidth() * buffer.getHeight()];
		buffer.getRGB(pixels, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
		return pixels;
	}

	@Test
	public void quitStopsTheGameAndStartGameUsesItAgain() throws Exception {
		play();
		game.keyPressed(-5);
		Phone.choose("Quit");
		AnakondaMidlet midlet = Phone.midlet;
		MainCanvas splash = Phone.shown(MainCanvas.class, null);
		assertEquals(2, splash.state);
		assertNull(midlet.timer);
		assertNull(midlet.gameTicker);

		splash.keyPressed(-6);
		Phone.choose("Start game");
		Phone.shown(Form.class, "Speed Level");
		Phone.awaitGameTimer();
		assertSame(game, midlet.game);
		Phone.press("Start");
		game.keyPressed(-6);
		Phone.choose("Help");
		Phone.shown(Form.class, "Help");
		Phone.press("Back");
		assertEquals("Settings", Phone.shown(List.class, "Menu").getString(0));
	}
}
