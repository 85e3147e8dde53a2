/*
 * Checks the game's rules directly on its state: maze shape, speed limits and high score ranking.
 * Each test starts the game through Phone, and the timers are stopped where needed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RulesTest {
	@Test
	public void everyMazeIsWalledHasOneSnakeMoreWallsThanTheLastAndComesFresh() throws Exception {
		SnakeCanvas game = Phone.game();
		int lastWalls = -1;
		// For each of the ten levels the grid is 14 by 14 and walled all round. Inner walls must
		// be strictly more than in the level before. The head and tail cells must hold their types
		// and must differ.
		for (short level = 0; level < 10; level++) {
			game.startLevel(level);
			byte[][] grid = (byte[][]) Phone.get(game, "grid");
			assertEquals(14, grid.length);
			int walls = 0;
			for (int col = 0; col < 14; col++) {
				for (int row = 0; row < 14; row++) {
					boolean border = col == 0 || row == 0 || col == 13 || row == 13;
					assertTrue(!border || grid[col][row] == 1);
					if (!border && grid[col][row] == 1)
						walls++;
				}
			}
			assertTrue(walls > lastWalls);
			lastWalls = walls;
			assertEquals(game.headType, grid[game.headCell[0]][game.headCell[1]]);
			assertEquals(game.tailType, grid[game.tailCell[0]][game.tailCell[1]]);
			assertTrue(game.headCell[0] != game.tailCell[0] || game.headCell[1] != game.tailCell[1]);
			// The food the game placed is not in the next copy.
			for (byte[] column : MazeData.getLevel((byte) level))
				for (byte cell : column)
					assertTrue(cell != 2);
		}
	}

	@Test
	public void theTickDelayStaysAt50FromSpeed9() throws Exception {
		SnakeCanvas game = Phone.game();
		Gauge speed = (Gauge) Phone.shown(Form.class, "Speed Level").get(0);
		speed.setValue(9);
		Phone.press("Start");
		// The delays seen are 300 at speed 4 and 250 at speed 5, so speed 9 gives 50. Speed 10
		// would go below that, but the delay must stay at 50.
		assertEquals(50, game.tickDelay);
		Phone.set(game, "level", (short) 9);
		game.commandAction(game.proceedCommand, null); // speed 10 after a cycle of the levels
		assertEquals(50, game.tickDelay);
	}

	@Test
	public void aHighScoreShiftsTheLowerDownATieRanksBelowAndNoNameIsASpace() throws Exception {
		HighScoreCanvas table = Phone.start().highScores;
		// 10 for Ann fills the top slot. 30 for Bob moves Ann down. Another 10 ties and goes below
		// Ann, and its empty name is stored as a space.
		enter(table, 10, "Ann");
		enter(table, 30, "Bob");
		enter(table, 10, "");
		table.addScore(5, null); // beats none: no entry
		assertArrayEquals(new short[] { 30, 10, 10 }, table.scores);
		assertArrayEquals(new String[] { "Bob", "Ann", " " }, table.names);
		// A new table reads the record store, so it must match the table in memory.
		HighScoreCanvas stored = new HighScoreCanvas(Phone.midlet); // as the next start reads it
		assertArrayEquals(table.scores, stored.scores);
		assertArrayEquals(table.names, stored.names);
	}

	private static void enter(HighScoreCanvas table, int score, String name) throws Exception {
		// A score that ranks shows the name form. The helper fills in the name, confirms it and
		// waits for the table.
		table.addScore(score, null);
		((TextField) Phone.shown(Form.class, "New High Score!").get(0)).setString(name);
		Phone.press("OK");
		Phone.shown(HighScoreCanvas.class, null);
	}
}
