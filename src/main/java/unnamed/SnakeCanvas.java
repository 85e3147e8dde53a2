/*
 * Runs one snake game on a full-screen canvas. Each maze comes from MazeData as a byte grid
 * indexed [col][row]: 0 is empty, 1 a brick, 2 food, and 3 to 6 are snake cells pointing up, down,
 * left or right toward the next segment nearer the head. startLevel finds the head and tail and
 * lays out the board. render redraws the whole back buffer with an overlay for the current
 * gameState, while moveSnake advances one cell per call and patches only the cells it changes.
 * Keys only record pendingTurn for the next move, and commands move between the speed form, menu,
 * shared settings and help forms and this canvas, starting or stopping the midlet's gameTicker.
 */
package unnamed;

import com.lanlenia.games.anakonda.full.AnakondaMidlet;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Main game canvas for Anakonda.
 */
public class SnakeCanvas extends FullCanvas implements CommandListener {
	/**
	 * Read only by vibrate; when false, a lost life gives no vibration.
	 */
	public static boolean vibrationEnabled;
	/**
	 * Continue replays the current level and Proceed moves to the next; both are handled in
	 * commandAction.
	 */
	public Command proceedCommand;
	public Command continueCommand;
	private Command resumeCommand;
	/**
	 * Rebuilt by every showMenu call; the soft keys display whichever list it holds.
	 */
	private List menu;
	private String[] playMenuItems;
	private String[] gameOverMenuItems;
	/**
	 * When false the soft keys do nothing. loseLife (with lives left) and levelCleared clear it so
	 * the menu cannot open over those overlays; showMenu, Continue and Proceed set it again.
	 */
	private boolean menuAllowed;
	private Command startCommand;
	private Form speedForm;
	private Gauge speedGauge;
	private short screenWidth;
	private short screenHeight;
	/**
	 * Board size is cell size times cell count. boardX and boardY are its top-left corner,
	 * boardRightX its right edge, and statusY the top of the one-line status row drawn just below
	 * it.
	 */
	private short boardWidthPx;
	private short boardHeightPx;
	private short boardX;
	private short boardY;
	private short boardRightX;
	private short statusY;
	private short cellWidth;
	private short cellHeight;
	private byte gridCols;
	private byte gridRows;
	private Random random = new Random();
	private Font font;
	private Image brickImage;
	private Image headImages[];
	private Image tailImages[];
	private Image bodyImages[];
	private Image foodImage;
	private Image backBuffer;
	private Graphics backGraphics;
	/**
	 * -1 means no turn; otherwise a Canvas game-action constant set by keyPressed and consumed by
	 * moveSnake.
	 */
	private int pendingTurn;
	/**
	 * Cell codes as described for the file; snake cells hold the direction of travel out of that
	 * cell, which is how the tail later finds its way.
	 */
	private byte grid[][];
	private AnakondaMidlet midlet;
	/**
	 * 0 running, 1 paused, 2 life lost, 3 ready after Start, Continue or Proceed, 4 level cleared,
	 * 5 waiting on the speed form. Both 3 and 5 show "Ready", but the star key pauses only from 3
	 * or 0.
	 */
	public byte gameState;
	private short level;
	private short speed;
	private int score;
	/**
	 * Set to the current time on each state change made in this class.
	 */
	public long stateChangeTime;
	public byte lives;
	/**
	 * Cells are [col, row]. Types are direction codes 3 up, 4 down, 5 left, 6 right; subtracting 3
	 * indexes the head and tail image arrays, which are ordered n, s, w, e.
	 */
	public byte headCell[];
	public byte tailCell[];
	public byte headType;
	public byte tailType;
	/**
	 * Number of coming moves that leave the tail in place; each food eaten adds 2, so the snake
	 * grows two cells.
	 */
	private byte growth;
	/**
	 * 500 - 50 * speed, floored at 50 once speed reaches 9; speed 4 gives 300.
	 */
	public int tickDelay;
	/**
	 * Starts at 15 per level; spawnFood ends the level when it reaches 0.
	 */
	private byte foodRemaining;

	/**
	 * Initializes all game resources and settings.
	 */
	public SnakeCanvas (AnakondaMidlet midlet) throws Exception {
		proceedCommand = new Command("Proceed", Command.SCREEN, 1);
		continueCommand = new Command("Continue", Command.SCREEN, 1);
		resumeCommand = new Command("Resume", Command.BACK, 1);

		playMenuItems = new String[] {
			"Settings",
			"Help",
			"Quit"
		};

		gameOverMenuItems = new String[] {
			"New game",
			"Settings",
			"Help",
			"Quit"
		};

		menuAllowed = true;
		startCommand = new Command("Start", Command.BACK, 1);

		// Each System.gc request sits between image loads so garbage can be reclaimed before the
		// next allocation on a small heap.
		System.gc();

		this.midlet = midlet;
		// State 5 shows "Ready" and keeps the star key from pausing until Start is chosen.
		gameState = 5;
		// The shared forms report Back and OK here, and commandAction returns them to this game's
		// menu.
		MainCanvas.settingsForm.setCommandListener(this);
		MainCanvas.helpForm.setCommandListener(this);

		screenWidth = (short) getWidth();
		screenHeight = (short) getHeight();

		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		brickImage = Image.createImage("/images/smallbrick.png");
		foodImage = Image.createImage("/images/food.png");

		System.gc();

		// Load body images
		bodyImages = new Image[8];
		bodyImages[0] = Image.createImage("/images/body_n.png");
		bodyImages[1] = Image.createImage("/images/body_s.png");
		bodyImages[2] = Image.createImage("/images/body_w.png");
		bodyImages[3] = Image.createImage("/images/body_e.png");
		bodyImages[4] = Image.createImage("/images/body_nw.png");
		bodyImages[5] = Image.createImage("/images/body_ne.png");
		bodyImages[6] = Image.createImage("/images/body_sw.png");
		bodyImages[7] = Image.createImage("/images/body_se.png");

		System.gc();

		// Load head images
		headImages = new Image[4];
		headImages[0] = Image.createImage("/images/head_n.png");
		headImages[1] = Image.createImage("/images/head_s.png");
		headImages[2] = Image.createImage("/images/head_w.png");
		headImages[3] = Image.createImage("/images/head_e.png");

		System.gc();

		// Load tail images
		tailImages = new Image[4];
		tailImages[0] = Image.createImage("/images/tail_n.png");
		tailImages[1] = Image.createImage("/images/tail_s.png");
		tailImages[2] = Image.createImage("/images/tail_w.png");
		tailImages[3] = Image.createImage("/images/tail_e.png");

		System.gc();

		// The back buffer, font and brick image must all exist before startLevel, which reads the
		// brick size and font height for the layout and paints into backGraphics.
		backBuffer = Image.createImage(screenWidth, screenHeight);
		backGraphics = backBuffer.getGraphics();
		backGraphics.setFont(font);
		score = 0;
		lives = 3;
		level = 0;
		// speed is still 0 at this point, so tickDelay becomes 500 here; the Start command
		// recomputes it from the gauge.
		startLevel(level);
	
		showMenu(playMenuItems);
		System.gc();

		speed = 4;

		speedForm = new Form("Speed Level");
		// An interactive gauge from 0 to 9 that starts at speed 4.
		speedGauge = new Gauge("", true, 9, speed);
		speedForm.append(speedGauge);
		speedForm.addCommand(startCommand);
		speedForm.setCommandListener(this);

		// The speed form comes first; its Start command switches to this canvas and begins play.
		Display.getDisplay(this.midlet).setCurrent(speedForm);
	}

	/**
	 * Builds a fresh implicit list on each call, with Resume as its back command, and re-enables
	 * the soft-key menu.
	 */
	private void showMenu(String[] items) {
		menu = new List("Menu", List.IMPLICIT, items, null);
		menu.addCommand(resumeCommand);
		menu.setCommandListener(this);
		menuAllowed = true;
	}

	/**
	 * Handles display commands.
	 */
	public void commandAction(Command cmd, Displayable d) {
		// Back from settings or help returns to the menu without saving; OK saves first.
		if (cmd == MainCanvas.backCommand) {
			Display.getDisplay(midlet).setCurrent(menu);

		} else if (cmd == MainCanvas.okCommand) {
			MainCanvas.saveSettings();
			Display.getDisplay(midlet).setCurrent(menu);

		} else if (cmd == resumeCommand) {
			// Resume restarts play only from pause; in any other state it just shows the canvas as
			// it is.
			if (gameState == 1) {
				gameState = 0;
				render();
				stateChangeTime = System.currentTimeMillis();
				midlet.gameTicker.start();
			}

			Display.getDisplay(midlet).setCurrent(this);

		} else if (cmd == startCommand) {
			Display.getDisplay(midlet).setCurrent(this);
			// Example: gauge value 4 gives tickDelay 500 - 200 = 300, and value 9 gives 50.
			speed = (short) speedGauge.getValue();

			if (speed >= 9) {
				tickDelay = 50;
			} else {
				tickDelay = 500 - speed * 50;
			}

			gameState = 3;
			render();
			stateChangeTime = System.currentTimeMillis();
			midlet.gameTicker.start();

		} else if (cmd == continueCommand) {
			// Reloads the level the life was lost on, keeping score and the remaining lives.
			startLevel(level);
			gameState = 3;
			render();
			stateChangeTime = System.currentTimeMillis();
			midlet.gameTicker.start();
			menuAllowed = true;

		} else if (cmd == proceedCommand) {
			// Levels wrap after ten: level 9 becomes 0 and speed rises by one, so each round runs
			// a step faster. speed can pass 9 this way, and the floor of 50 keeps tickDelay
			// positive (speed 10 would otherwise give 0).
			level = (short) ((level + 1) % 10);

			if (level == 0) {
				speed++;
			}

			startLevel(level);
			gameState = 3;
			render();
			stateChangeTime = System.currentTimeMillis();
			midlet.gameTicker.start();
			menuAllowed = true;

		} else if (cmd == List.SELECT_COMMAND) {
			// Selection is matched by text against gameOverMenuItems. The play menu reuses the same
			// "Settings", "Help" and "Quit" strings, so one set of branches serves both lists.
			String str = menu.getString(menu.getSelectedIndex());

			// "New game" exists only in the game-over list, so this branch is reachable only after
			// the last life.
			if (str.equals(gameOverMenuItems[0])) {
				resetGame();
			} else if (str.equals(gameOverMenuItems[1])) {
				Display.getDisplay(midlet).setCurrent(MainCanvas.settingsForm);
			} else if (str.equals(gameOverMenuItems[2])) {
				Display.getDisplay(midlet).setCurrent(MainCanvas.helpForm);
			} else if (str.equals(gameOverMenuItems[3])) {
				AnakondaMidlet.showMenu();
			}
		}
	}

	/**
	 * Restores three lives, zero score and level 0, then returns to the speed form so a speed is
	 * picked before play resumes through Start.
	 */
	public void resetGame() {
		lives = 3;
		score = 0;
		level = 0;
		startLevel((short) 0);
		showMenu(playMenuItems);
		gameState = 5;
		// The menu canvas that Quit made has taken the shared forms; they return to the game menu.
		MainCanvas.settingsForm.setCommandListener(this);
		MainCanvas.helpForm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(speedForm);
	}

	/**
	 * Loads a level from MazeData and calculates board layout dimensions.
	 */
	public void startLevel(short levelIndex) {
		// Grid dimensions come from the array lengths, so levels may differ in size.
		grid = MazeData.getLevel((byte) levelIndex);
		gridCols = (byte) grid.length;
		gridRows = (byte) grid[0].length;
		// New arrays each level; if no head or tail is matched below, the cell stays [0, 0].
		headCell = new byte[2];
		tailCell = new byte[2];

		byte col = 0;
		byte row;

		while (col < gridCols) {
			row = 0;

			while (row < gridRows) {
				// A snake cell is the head when the cell it points into is empty, and the tail
				// when the cell behind it is empty. Example: rows 5 to 7 of one column hold 3 with
				// rows 4 and 8 empty, so row 5 is the head and row 7 the tail. Neighbours are read
				// only for snake cells, which therefore must not lie on the grid edge.
				if ((grid[col][row] == 3 && grid[col][row - 1] == 0)
						|| (grid[col][row] == 4 && grid[col][row + 1] == 0)
						|| (grid[col][row] == 5 && grid[col - 1][row] == 0)
						|| (grid[col][row] == 6 && grid[col + 1][row] == 0)) {
					headCell[0] = col;
					headCell[1] = row;
					headType = grid[col][row];
				} else if ((grid[col][row] == 3 && grid[col][row + 1] == 0)
						|| (grid[col][row] == 4 && grid[col][row - 1] == 0)
						|| (grid[col][row] == 5 && grid[col + 1][row] == 0)
						|| (grid[col][row] == 6 && grid[col - 1][row] == 0)) {
					tailCell[0] = col;
					tailCell[1] = row;
					tailType = grid[col][row];
				}

				row++;
			}

			col++;
		}

		// Every sprite is placed on a grid of the brick image's size.
		cellWidth = (short) brickImage.getWidth();
		cellHeight = (short) brickImage.getHeight();
		boardWidthPx = (short) (cellWidth * gridCols);
		boardHeightPx = (short) (cellHeight * gridRows);
		// Example: a 176-pixel-wide screen and 20 columns of 8 pixels give a 160-pixel board and
		// boardX 8. boardY centres the board plus one font line: 208 high, 16 rows of 8 and font
		// height 14 give (208 - 128 - 14) / 2 = 33.
		boardX = (short) ((screenWidth - boardWidthPx) / 2);
		boardY = (short) ((screenHeight - boardHeightPx - font.getHeight()) / 2);
		boardRightX = (short) (boardX + boardWidthPx);
		statusY = (short) (boardY + boardHeightPx);

		if (speed >= 9) {
			tickDelay = 50;
		} else {
			tickDelay = 500 - speed * 50;
		}

		// Drops any turn queued during earlier play.
		pendingTurn = -1;
		backGraphics.setColor(255, 255, 255);
		backGraphics.setFont(font);
		// Clears the whole buffer so remnants of a differently sized maze do not remain.
		backGraphics.fillRect(0, 0, screenWidth, screenHeight);
		growth = 0;
		foodRemaining = 15;
		spawnFood();
	}

	/**
	 * Redraws the score, then either clears the level or spawns food at a random empty cell.
	 */
	public void spawnFood() {
		// Redraws only the score in the left third of the status row, so eating updates the score
		// without a full render.
		backGraphics.setColor(255, 255, 255);
		backGraphics.fillRect(boardX, statusY, boardWidthPx / 3, font.getHeight());
		backGraphics.setColor(0, 0, 0);
		backGraphics.drawString(Integer.toString(score), boardX, statusY, Graphics.TOP | Graphics.LEFT);
		repaint(boardX, statusY, boardWidthPx / 2, font.getHeight());

		// The last food ends the level, so no new food is placed.
		if (foodRemaining == 0) {
			levelCleared();
			return;
		}

		byte col;
		byte row;

		// Picks a column from 1 to gridCols - 2 (1 to 18 for 20 columns) and likewise a row,
		// skipping the edge cells, and retries until the cell is empty.
		do {
			col = (byte) (Math.abs(random.nextInt()) % (gridCols - 2) + 1);
			row = (byte) (Math.abs(random.nextInt()) % (gridRows - 2) + 1);
		} while (grid[col][row] != 0);

		// Marking the cell 2 is what makes moveSnake treat it as food and render draw it.
		grid[col][row] = 2;
		short foodX = (short) (col * cellWidth + boardX);
		short foodY = (short) (row * cellHeight + boardY);
		backGraphics.drawImage(foodImage, foodX, foodY,
				Graphics.TOP | Graphics.LEFT);
		repaint(foodX, foodY, cellWidth, cellHeight);
	}

	/**
	 * Renders the board, snake, food, score, lives, speed, and overlays.
	 */
	public void render() {
		// Full redraw of the board and status row, used on state changes; moveSnake uses
		// incremental updates instead.
		backGraphics.setColor(255, 255, 255);
		backGraphics.fillRect(boardX, boardY, boardWidthPx, boardHeightPx + font.getHeight());

		int drawX = boardX;
		byte col;
		byte row;

		for (col = 0; col < gridCols; col++) {
			int drawY = boardY;

			for (row = 0; row < gridRows; row++) {
				switch (grid[col][row]) {
				case 0:
					break;

				case 1:
					backGraphics.drawImage(brickImage, drawX, drawY,
							Graphics.TOP | Graphics.LEFT);
					break;

				case 2:
					backGraphics.drawImage(foodImage, drawX, drawY,
							Graphics.TOP | Graphics.LEFT);
					break;

				// Body shapes come from which neighbour points into this cell. For an up cell, a 3
				// below is straight, a 5 on the right enters from the east (bodyImages[5]) and a 6
				// on the left from the west (bodyImages[4]). Cells with no neighbour pointing in,
				// such as the tail, draw nothing here.
				case 3:
					if (grid[col][row + 1] == 3) {
						backGraphics.drawImage(bodyImages[0], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					} else if (grid[col + 1][row] == 5) {
						backGraphics.drawImage(bodyImages[5], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					} else if (grid[col - 1][row] == 6) {
						backGraphics.drawImage(bodyImages[4], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					}
					break;

				case 4:
					if (grid[col][row - 1] == 4) {
						backGraphics.drawImage(bodyImages[1], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					} else if (grid[col + 1][row] == 5) {
						backGraphics.drawImage(bodyImages[7], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					} else if (grid[col - 1][row] == 6) {
						backGraphics.drawImage(bodyImages[6], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					}
					break;

				case 5:
					if (grid[col + 1][row] == 5) {
						backGraphics.drawImage(bodyImages[2], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					} else if (grid[col][row + 1] == 3) {
						backGraphics.drawImage(bodyImages[6], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					} else if (grid[col][row - 1] == 4) {
						backGraphics.drawImage(bodyImages[4], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					}
					break;

				case 6:
					if (grid[col - 1][row] == 6) {
						backGraphics.drawImage(bodyImages[3], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					} else if (grid[col][row + 1] == 3) {
						backGraphics.drawImage(bodyImages[7], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					} else if (grid[col][row - 1] == 4) {
						backGraphics.drawImage(bodyImages[5], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					}
				}

				drawY += cellHeight;
			}

			drawX += cellWidth;
		}

		// Head and tail sprites are drawn last, over whatever the grid pass drew there.
		backGraphics.drawImage(headImages[headType - 3], 
				headCell[0] * cellWidth + boardX, 
				headCell[1] * cellHeight + boardY,
				Graphics.TOP | Graphics.LEFT);
		backGraphics.drawImage(tailImages[tailType - 3],
				tailCell[0] * cellWidth + boardX,
				tailCell[1] * cellHeight + boardY,
				Graphics.TOP | Graphics.LEFT);
		backGraphics.setColor(0, 0, 0);
		backGraphics.drawString(Integer.toString(score), boardX, statusY,
				Graphics.TOP | Graphics.LEFT);
		// Lives appear as a head icon followed by ":N", right-aligned; with three lives it reads
		// ":3".
		String livesStr = ":" + lives;
		backGraphics.drawString(livesStr, boardRightX, statusY,
				Graphics.TOP | Graphics.RIGHT);
		backGraphics.drawImage(headImages[2], 
				boardRightX - font.stringWidth(livesStr),
				statusY + font.getHeight() / 2,
				Graphics.VCENTER | Graphics.RIGHT);
		// The speed label begins one third of the way across the board, beside the score.
		backGraphics.drawString("Speed:" + speed, boardX + boardWidthPx / 3,
				statusY, Graphics.TOP | Graphics.LEFT);

		int textLines = 0;
		String textLine[] = null;

		switch (gameState) {
		case 0:
			break;

		case 1:
			textLines = 1;
			textLine = new String[1];
			textLine[0] = "Paused";
			break;

		case 2:
			if (lives <= 0) {
				textLines = 1;
				textLine = new String[1];
				textLine[0] = "Game Over";
			} else if (lives == 1) {
				textLines = 1;
				textLine = new String[textLines];
				textLine[0] = lives + " Life Left";
			} else {
				textLines = 1;
				textLine = new String[textLines];
				textLine[0] = lives + " Lives Left";
			}
			break;

		case 3:
			textLines = 1;
			textLine = new String[1];
			textLine[0] = "Ready";
			break;

		case 4:
			textLines = 1;
			textLine = new String[1];
			textLine[0] = "Level Cleared!";
			break;

		case 5:
			textLines = 1;
			textLine = new String[1];
			textLine[0] = "Ready";
		}

		// The box is the widest line plus 4 pixels wide and font height plus 2 per line tall. It
		// is kept under the screen size, centred horizontally on the screen and vertically on the
		// board.
		if (textLines > 0) {
			short textWidth = 0;
			short textHeight = 0;

			for (byte i = 0; i < textLines; i++) {
				short textLen = (short) font.stringWidth(textLine[i]);

				if (textLen > textWidth) {
					textWidth = textLen;
				}

				textHeight = (short) (textHeight + font.getHeight() + 2);
			}

			textWidth = (short) (textWidth + 4);

			if (textWidth >= screenWidth) {
				textWidth = (short) (screenWidth - 1);
			}

			if (textHeight >= screenHeight) {
				textHeight = (short) (screenHeight - 1);
			}

			short textX = (textWidth >= screenWidth) ? 0 : (short) ((screenWidth - textWidth) / 2);
			short textY = (textHeight >= screenHeight) ? 0 : (short) ((boardHeightPx - textHeight) / 2 + boardY);
			backGraphics.setClip(0, 0, screenWidth, screenHeight);
			backGraphics.setColor(255, 255, 255);
			backGraphics.fillRect(textX, textY, textWidth, textHeight);
			backGraphics.setColor(0, 0, 0);

			for (byte i = 0; i < textLines; i++) {
				backGraphics.drawString(textLine[i], screenWidth / 2, textY + 2
						+ font.getHeight() * i,
						Graphics.TOP | Graphics.HCENTER);
			}

			backGraphics.drawRect(textX, textY, textWidth, textHeight);
		}

		// The whole screen is repainted because any part of the buffer may have changed.
		repaint();
	}

	/**
	 * Moves the snake one step, handles turns, growth, collision, and tail erase.
	 */
	public void moveSnake() {
		byte cell;
		int pixelX;
		int pixelY;

		// The tail is handled before the head, so the head may move into the cell the tail has
		// just left. While growth is positive the tail stays put, making the snake one cell longer
		// per move.
		if (growth > 0) {
			growth--;
		} else {
			backGraphics.setColor(255, 255, 255);

			// The tail cell is cleared, then the tail steps in its own direction and takes its new
			// direction from the grid cell it lands on.
			switch (tailType) {
			case 3:
				grid[tailCell[0]][tailCell[1]] = 0;
				pixelX = tailCell[0] * cellWidth + boardX;
				backGraphics.fillRect(pixelX, tailCell[1] * cellHeight + boardY, cellWidth,
						cellHeight);
				tailCell[1]--;
				tailType = grid[tailCell[0]][tailCell[1]];
				pixelY = tailCell[1] * cellHeight + boardY;
				backGraphics.drawImage(tailImages[tailType - 3], pixelX, pixelY,
						Graphics.TOP | Graphics.LEFT);
				// The repaint spans both cells: for an upward step it starts at the new, upper
				// cell and is two cells tall.
				repaint(pixelX, pixelY, cellWidth, cellHeight + cellHeight);
				break;

			case 4:
				grid[tailCell[0]][tailCell[1]] = 0;
				pixelX = tailCell[0] * cellWidth + boardX;
				pixelY = tailCell[1] * cellHeight + boardY;
				backGraphics.fillRect(pixelX, pixelY, cellWidth, cellHeight);
				tailCell[1]++;
				tailType = grid[tailCell[0]][tailCell[1]];
				backGraphics.drawImage(tailImages[tailType - 3], pixelX,
						tailCell[1] * cellHeight + boardY,
						Graphics.TOP | Graphics.LEFT);
				repaint(pixelX, pixelY, cellWidth, cellHeight + cellHeight);
				break;

			case 5:
				grid[tailCell[0]][tailCell[1]] = 0;
				pixelY = tailCell[1] * cellHeight + boardY;
				backGraphics.fillRect(tailCell[0] * cellWidth + boardX, pixelY, cellWidth,
						cellHeight);
				tailCell[0]--;
				tailType = grid[tailCell[0]][tailCell[1]];
				pixelX = tailCell[0] * cellWidth + boardX;
				backGraphics.drawImage(tailImages[tailType - 3], pixelX, pixelY,
						Graphics.TOP | Graphics.LEFT);
				repaint(pixelX, pixelY, cellWidth + cellWidth, cellHeight);
				break;

			case 6:
				grid[tailCell[0]][tailCell[1]] = 0;
				pixelX = tailCell[0] * cellWidth + boardX;
				pixelY = tailCell[1] * cellHeight + boardY;
				backGraphics.fillRect(pixelX, pixelY, cellWidth, cellHeight);
				tailCell[0]++;
				tailType = grid[tailCell[0]][tailCell[1]];
				backGraphics.drawImage(tailImages[tailType - 3],
						tailCell[0] * cellWidth + boardX, pixelY,
						Graphics.TOP | Graphics.LEFT);
				repaint(pixelX, pixelY, cellWidth + cellWidth, cellHeight);
			}
		}

		// Turns are held as the game actions UP, LEFT, RIGHT and DOWN. A turn along the
		// current axis is dropped, and the snake goes straight on. The turn is cleared either way,
		// so it is never retried on a later tick.
		switch (pendingTurn) {
		// Turns are only taken from a horizontal heading. The old head cell gets a corner sprite:
		// leaving a left-moving cell upward uses bodyImages[5], and leaving a right-moving one
		// uses bodyImages[4].
		case UP:
			pendingTurn = -1;

			if (headType != 4 && headType != 3) {
				cell = grid[headCell[0]][headCell[1] - 1];

				if (cell == 0 || cell == 2) {
					pixelX = headCell[0] * cellWidth + boardX;

					if (headType == 5) {
						backGraphics.drawImage(bodyImages[5], pixelX, headCell[1] * cellHeight + boardY, 
								Graphics.TOP | Graphics.LEFT);
					} else {
						backGraphics.drawImage(bodyImages[4], pixelX, headCell[1] * cellHeight + boardY, 
								Graphics.TOP | Graphics.LEFT);
					}

					// The old head cell receives the new direction so the tail later follows the
					// turn; the new head cell is not written until the head leaves it.
					headType = 3;
					grid[headCell[0]][headCell[1]] = 3;
					headCell[1]--;
					pixelY = headCell[1] * cellHeight + boardY;
					backGraphics.drawImage(headImages[0], pixelX, pixelY,
							Graphics.TOP | Graphics.LEFT);
					repaint(pixelX, pixelY, cellWidth, cellHeight + cellHeight);

					// Example: the first food at level 0 and speed 4 drops foodRemaining from 15
					// to 14 and adds 1 + 0 + 4 = 5. Later foods are worth more, and the fifteenth
					// adds 15 plus level and speed.
					if (cell == 2) {
						growth += 2;
						foodRemaining--;
						score += 15 - foodRemaining + level + speed;
						spawnFood();
					}
				} else {
					// Any other cell ahead, brick or snake body, costs a life, and the snake does
					// not move.
					loseLife();
				}
				return;
			}
			break;

		case LEFT:
			pendingTurn = -1;

			if (headType != 5 && headType != 6) {
				cell = grid[headCell[0] - 1][headCell[1]];

				if (cell == 0 || cell == 2) {
					pixelY = headCell[1] * cellHeight + boardY;

					if (headType == 3) {
						backGraphics.drawImage(bodyImages[6], headCell[0] * cellWidth + boardX,
								pixelY, Graphics.TOP | Graphics.LEFT);
					} else {
						backGraphics.drawImage(bodyImages[4], headCell[0] * cellWidth + boardX,
								pixelY, Graphics.TOP | Graphics.LEFT);
					}

					headType = 5;
					grid[headCell[0]][headCell[1]] = 5;
					headCell[0]--;
					pixelX = headCell[0] * cellWidth + boardX;
					backGraphics.drawImage(headImages[2], pixelX, pixelY,
							Graphics.TOP | Graphics.LEFT);
					repaint(pixelX, pixelY, cellWidth + cellWidth, cellHeight);

					if (cell == 2) {
						growth += 2;
						foodRemaining--;
						score += 15 - foodRemaining + level + speed;
						spawnFood();
					}
				} else {
					loseLife();
				}
				return;
			}
			break;

		case RIGHT:
			pendingTurn = -1;

			if (headType != 5 && headType != 6) {
				cell = grid[headCell[0] + 1][headCell[1]];

				if (cell == 0 || cell == 2) {
					pixelX = headCell[0] * cellWidth + boardX;
					pixelY = headCell[1] * cellHeight + boardY;

					if (headType == 3) {
						backGraphics.drawImage(bodyImages[7], pixelX, pixelY,
								Graphics.TOP | Graphics.LEFT);
					} else {
						backGraphics.drawImage(bodyImages[5], pixelX, pixelY,
								Graphics.TOP | Graphics.LEFT);
					}

					headType = 6;
					grid[headCell[0]][headCell[1]] = 6;
					headCell[0]++;
					backGraphics.drawImage(headImages[3], headCell[0] * cellWidth + boardX, pixelY, 
							Graphics.TOP | Graphics.LEFT);
					repaint(pixelX, pixelY, cellWidth + cellWidth, cellHeight);

					if (cell == 2) {
						growth += 2;
						foodRemaining--;
						score += 15 - foodRemaining + level + speed;
						spawnFood();
					}
				} else {
					loseLife();
				}
				return;
			}
			break;

		case DOWN:
			pendingTurn = -1;

			if (headType != 4 && headType != 3) {
				cell = grid[headCell[0]][headCell[1] + 1];

				if (cell == 0 || cell == 2) {
					pixelX = headCell[0] * cellWidth + boardX;
					pixelY = headCell[1] * cellHeight + boardY;

					if (headType == 5) {
						backGraphics.drawImage(bodyImages[7], pixelX, pixelY,
								Graphics.TOP | Graphics.LEFT);
					} else {
						backGraphics.drawImage(bodyImages[6], pixelX, pixelY,
								Graphics.TOP | Graphics.LEFT);
					}

					headType = 4;
					grid[headCell[0]][headCell[1]] = 4;
					headCell[1]++;
					backGraphics.drawImage(headImages[1], pixelX, 
							headCell[1] * cellHeight + boardY,
							Graphics.TOP | Graphics.LEFT);
					repaint(pixelX, pixelY, cellWidth, cellHeight + cellHeight);

					if (cell == 2) {
						growth += 2;
						foodRemaining--;
						score += 15 - foodRemaining + level + speed;
						spawnFood();
					}
				} else {
					loseLife();
				}
				return;
			}
			break;
		}

		// With no usable turn, the head continues in its current direction with a straight body
		// sprite behind it.
		switch (headType) {
		case 3:
			cell = grid[headCell[0]][headCell[1] - 1];

			if (cell == 0 || cell == 2) {
				pixelX = headCell[0] * cellWidth + boardX;
				backGraphics.drawImage(bodyImages[0], pixelX, headCell[1] * cellHeight + boardY, 
						Graphics.TOP | Graphics.LEFT);
				headType = 3;
				grid[headCell[0]][headCell[1]] = 3;
				headCell[1]--;
				pixelY = headCell[1] * cellHeight + boardY;
				backGraphics.drawImage(headImages[0], pixelX, pixelY,
						Graphics.TOP | Graphics.LEFT);
				repaint(pixelX, pixelY, cellWidth, cellHeight + cellHeight);

				if (cell == 2) {
					growth += 2;
					foodRemaining--;
					score += 15 - foodRemaining + level + speed;
					spawnFood();
				}
			} else {
				loseLife();
			}
			break;

		case 4:
			cell = grid[headCell[0]][headCell[1] + 1];

			if (cell == 0 || cell == 2) {
				pixelX = headCell[0] * cellWidth + boardX;
				pixelY = headCell[1] * cellHeight + boardY;
				backGraphics.drawImage(bodyImages[1], pixelX, pixelY,
						Graphics.TOP | Graphics.LEFT);
				headType = 4;
				grid[headCell[0]][headCell[1]] = 4;
				headCell[1]++;
				backGraphics.drawImage(headImages[1], pixelX, 
						headCell[1] * cellHeight + boardY, 
						Graphics.TOP | Graphics.LEFT);
				repaint(pixelX, pixelY, cellWidth, cellHeight + cellHeight);

				if (cell == 2) {
					growth += 2;
					foodRemaining--;
					score += 15 - foodRemaining + level + speed;
					spawnFood();
				}
			} else {
				loseLife();
			}
			break;

		case 5:
			cell = grid[headCell[0] - 1][headCell[1]];

			if (cell == 0 || cell == 2) {
				pixelY = headCell[1] * cellHeight + boardY;
				backGraphics.drawImage(bodyImages[2], headCell[0] * cellWidth + boardX,
						pixelY, Graphics.TOP | Graphics.LEFT);
				headType = 5;
				grid[headCell[0]][headCell[1]] = 5;
				headCell[0]--;
				pixelX = headCell[0] * cellWidth + boardX;
				backGraphics.drawImage(headImages[2], pixelX, pixelY,
						Graphics.TOP | Graphics.LEFT);
				repaint(pixelX, pixelY, cellWidth + cellWidth, cellHeight);

				if (cell == 2) {
					growth += 2;
					foodRemaining--;
					score += 15 - foodRemaining + level + speed;
					spawnFood();
				}
			} else {
				loseLife();
			}
			break;

		case 6:
			cell = grid[headCell[0] + 1][headCell[1]];

			if (cell == 0 || cell == 2) {
				pixelX = headCell[0] * cellWidth + boardX;
				pixelY = headCell[1] * cellHeight + boardY;
				backGraphics.drawImage(bodyImages[3], pixelX, pixelY,
						Graphics.TOP | Graphics.LEFT);
				headType = 6;
				grid[headCell[0]][headCell[1]] = 6;
				headCell[0]++;
				backGraphics.drawImage(headImages[3], 
						headCell[0] * cellWidth + boardX, pixelY, 
						Graphics.TOP | Graphics.LEFT);
				repaint(pixelX, pixelY, cellWidth + cellWidth, cellHeight);

				if (cell == 2) {
					growth += 2;
					foodRemaining--;
					score += 15 - foodRemaining + level + speed;
					spawnFood();
				}
			} else {
				loseLife();
			}
			break;
		}

	}

	/**
	 * Paints the back buffer to the screen.
	 */
	public void paint(Graphics g) {
		// All drawing happens in backBuffer; painting only copies it to the screen.
		g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Handles key input for turns, pause, and menu.
	 */
	public void keyPressed(int key) {
		switch (key) {
		case -7: // right soft key
		case -6: // left soft key
		case -5: // select key
			// Opening the menu while running stops the ticker and pauses first, so Resume can
			// restart play.
			if (menuAllowed) {
				if (gameState == 0) {
					midlet.gameTicker.stop();
					gameState = 1;
				}

				Display.getDisplay(midlet).setCurrent(menu);
			}
			break;

		// Star toggles pause. From state 3 it pauses, and resuming then goes straight to running.
		case KEY_STAR:
			if (gameState == 1) {
				gameState = 0;
				render();
				stateChangeTime = System.currentTimeMillis();
				midlet.gameTicker.start();

			} else if (gameState == 3 || gameState == 0) {
				midlet.gameTicker.stop();
				gameState = 1;
				render();
				stateChangeTime = System.currentTimeMillis();
			}
			break;

		// turn up
		case KEY_NUM2:
			pendingTurn = UP;
			break;

		// turn left
		case KEY_NUM4:
			pendingTurn = LEFT;
			break;

		// turn right
		case KEY_NUM6:
			pendingTurn = RIGHT;
			break;

		// turn down
		case KEY_NUM8:
			pendingTurn = DOWN;
			break;

		default:
			// Other keys go through the game action. LEFT and RIGHT stay absolute, but UP turns
			// counter-clockwise relative to the heading (up becomes LEFT, left becomes DOWN, down
			// becomes RIGHT, right stays UP), and DOWN turns clockwise.
			pendingTurn = getGameAction(key);

			if (pendingTurn == UP) {
				if (headType == 3) {
					pendingTurn = LEFT;
				} else if (headType == 5) {
					pendingTurn = DOWN;
				} else if (headType == 4) {
					pendingTurn = RIGHT;
				}
			} else if (pendingTurn == DOWN) {
				if (headType == 3) {
					pendingTurn = RIGHT;
				} else if (headType == 5) {
					pendingTurn = UP;
				} else if (headType == 4) {
					pendingTurn = LEFT;
				}
			}
		}
	}

	/**
	 * Handles life loss, updates state, and saves score if game over.
	 */
	public void loseLife() {
		// The overlay reads, for example, "2 Lives Left" after the first loss.
		gameState = 2;
		lives--;

		// On the last life, the game-over menu replaces the play menu, the "Game Over" overlay is
		// drawn, and the score goes to the high-score list.
		if (lives <= 0) {
			showMenu(gameOverMenuItems);
			render();
			midlet.highScores.addScore(score, this);
		} else {
			menuAllowed = false;
			render();
		}

		vibrate(100);
		stateChangeTime = System.currentTimeMillis();
	}

	/**
	 * Handles level cleared: updates state and shows overlay.
	 */
	public void levelCleared() {
		// Blocking the menu keeps the level-cleared overlay in place until Proceed is chosen.
		menuAllowed = false;
		gameState = 4;
		render();
		stateChangeTime = System.currentTimeMillis();
	}

	/**
	 * Triggers device vibration if enabled.
	 */
	public void vibrate(int duration) {
		// Any exception from the device call is swallowed, so a vibration failure never reaches
		// loseLife.
		try {
			if (vibrationEnabled) {
				DeviceControl.startVibra(50, duration);
			}
		} catch (Exception ignore) {
		}
	}

}
