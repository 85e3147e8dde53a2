/*
 * Drives the start-up sequence, the main menu and its settings, help and about screens. A
 * StateTicker run every 50 ms advances state: after 1000 ms it moves from the partner logo to the
 * maker logo, and from 2000 ms to the splash, which also enables the menu. Starting a game sets
 * state 3, whose wipe ends with the ticker cancelling its timer and calling startGame. drawScreen
 * renders the current state into an off-screen image and paint only copies it. The vibrate setting
 * is bit 0 of record 1 in the settings store and is shared through SnakeCanvas.vibrationEnabled.
 */
package unnamed;

import com.lanlenia.games.anakonda.full.AnakondaMidlet;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class MainCanvas extends FullCanvas implements CommandListener {
	/**
	 * Written both here and by StateTicker on the timer thread; state 2 has no timed exit.
	 */
	public byte state; // 0 = partner logo, 1 = maker logo, 2 = splash screen, 3 = loading

	public Image logoImage;

	public Image partnerLogoImage;

	// What follows here is the menu objects
	public static Command backCommand = new Command("Back", Command.BACK, 1);

	public static Command okCommand = new Command("OK", Command.BACK, 1);

	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

	private List menuList;

	private String[] menuItems = {
			"Start game",
			"High scores",
			"Settings",
			"Help",
			"About",
			"Exit"
	};

	/**
	 * Static, so each new MainCanvas rebuilds these and saveSettings reads the latest checkbox.
	 */
	public static Form settingsForm;

	public static Form helpForm;

	public static ChoiceGroup vibrateChoice;

	public AnakondaMidlet midlet;

	public StateTicker ticker;

	public Timer timer;

	public Image splashImage;

	// Back buffers
	public Image backBuffer;

	public Graphics backGraphics;

	public Image loadBuffer;

	public Graphics loadGraphics;

	// Offsets of the wipe transition into the loading screen
	public short wipeX = 0;

	/**
	 * Each offset grows by one fifteenth of its screen dimension per wipe tick.
	 */
	public short wipeY = 0;

	public short height;

	public short width;

	/**
	 * Keeps the menu key inactive until the intro reaches the splash.
	 */
	public boolean menuEnabled = false;

	public MainCanvas(AnakondaMidlet midlet, boolean introScreens) {
		this.midlet = midlet;

		if (introScreens)
			state = 0;
		else
			state = 2; // Back to menu

		try {
			logoImage = Image.createImage("/images/ms_logo.png");
			partnerLogoImage = Image.createImage("/images/jamba.png");
			splashImage = Image.createImage("/images/anakonda_splash.png");
			height = (short) getHeight();
			width = (short) getWidth();
			backBuffer = Image.createImage(width, height);
			backGraphics = backBuffer.getGraphics();

			loadBuffer = Image.createImage(width, height);
			loadGraphics = loadBuffer.getGraphics();

			byte settingsRecord[];

			// This loads the settings
			RecordStore settings = RecordStore.openRecordStore("settings", true);
			try {
				// A first run adds record 1 with vibrate on, so later setRecord calls on record 1
				// have a record to replace.
				if (settings.getNumRecords() == 0) {
					settingsRecord = new byte[1];
					settingsRecord[0] = 1; // Only one byte, vibrate defaults to on
					settings.addRecord(settingsRecord, 0, 1);
				} else
					settingsRecord = settings.getRecord(1);
			} finally {
				settings.closeRecordStore();
			}
			// Only bit 0 is read; the other bits of the byte are ignored.
			SnakeCanvas.vibrationEnabled = ((settingsRecord[0] & 1) == 1);

			settingsForm = new Form("Settings");
			String[] options = {
				"Vibrate"
			};
			vibrateChoice = new ChoiceGroup("", Choice.MULTIPLE, options, null);
			vibrateChoice.setSelectedIndex(0, SnakeCanvas.vibrationEnabled);
			settingsForm.append(vibrateChoice);
			settingsForm.addCommand(okCommand);
			settingsForm.setCommandListener(this);

			helpForm = new Form("Help");
			helpForm
					.append("Guide the growing snake through increasingly difficult mazes through eating food while avoiding the walls.\nUse 2, 4, 6, 8 or the up and down key to steer the snake.");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);

			menuList = new List("Menu", Choice.IMPLICIT, menuItems, null);
			menuList.setCommandListener(this);

			// This timer is separate from the game timer; StateTicker cancels it when the wipe
			// ends, and Exit cancels it before quitting.
			timer = new Timer();
			ticker = new StateTicker(this);
			timer.schedule(ticker, 50, 50);
			// When returning from a game the ticker never leaves state 2, so the menu must be
			// enabled here.
			if (state == 2) {
				menuEnabled = true;
			}
			drawScreen();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void saveSettings() {
		// Nothing is written when the checkbox matches the current flag, e.g. pressing OK without
		// changes.
		if (vibrateChoice.isSelected(0) != SnakeCanvas.vibrationEnabled) // If the test for whether or not to save has
		{ // come back true
			SnakeCanvas.vibrationEnabled = vibrateChoice.isSelected(0);

			try {
				RecordStore settings = RecordStore.openRecordStore("settings", true);
				byte[] settingsRecord = {
					0
				};

				// The byte is rebuilt from zero, so any other bits are cleared.
				if (SnakeCanvas.vibrationEnabled) // First value is en/disable vibrate
					settingsRecord[0] |= 0x001;

				try {
					settings.setRecord(1, settingsRecord, 0, 1);
				} finally {
					settings.closeRecordStore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			Display.getDisplay(midlet).setCurrent(menuList);
		} else if (c == okCommand) {
			saveSettings();
			Display.getDisplay(midlet).setCurrent(menuList);
		} else if (c == cancelCommand) {
			Display.getDisplay(midlet).setCurrent(menuList);
		} else if (c == List.SELECT_COMMAND) {
			// The selection is matched by label against menuItems, which also filled the list.
			String m = menuList.getString(menuList.getSelectedIndex());

			//
			//
			// MAIN MENU STUFF
			//
			//

			if (m.equals(menuItems[0])) {
				// First switch the display; the game starts once the wipe has finished.
				Display.getDisplay(midlet).setCurrent(this);
				// StateTicker picks this up on its next tick and wipes away the splash still held
				// in backBuffer.
				state = 3;
			} else if (m.equals(menuItems[1])) {
				midlet.highScores.showHighScores(menuList);
			} else if (m.equals(menuItems[2])) {
				Display.getDisplay(midlet).setCurrent(settingsForm);
			} else if (m.equals(menuItems[3])) {
				Display.getDisplay(midlet).setCurrent(helpForm);
			} else if (m.equals(menuItems[4])) {
				// About screen
				Form aboutForm = new Form("About");
				aboutForm
						.append("Anakonda\n1.0.1\nAnakonda is a product of Brightwave Ltd. For more information, questions or feedback please email support@brightwave.example.\nCopyright Brightwave Ltd 2002. All Rights Reserved.\nWarning: This computer program is protected by copyright law and international treaties. Unauthorized reproduction or distribution of this program, or any portion of it, may result in severe civil and criminal penalties, and will be prosecuted to the maximum extent possible under the law.");
				aboutForm.addCommand(backCommand);
				aboutForm.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(aboutForm);
			} else if (m.equals(menuItems[5])) {
				// quit cancels only the game timer, so this canvas's timer is cancelled here.
				timer.cancel();
				AnakondaMidlet.quit();
			}
		}
	}

	public void drawScreen() {

		switch (state) {
			case 0: // Draw partner logo screen
				backGraphics.setColor(0xFFFFFF);
				backGraphics.fillRect(0, 0, width, height);
				backGraphics.drawImage(partnerLogoImage, (width / 2), (height / 2), Graphics.HCENTER | Graphics.VCENTER);
				break;

			case 1: // Draw maker logo screen
				Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

				backGraphics.setFont(boldFont);
				backGraphics.setColor(0xFFFFFF);
				backGraphics.fillRect(0, 0, width, height);
				backGraphics.setColor(0x000000);
				// Centres the logo, the bold line and the small line as one block: the top is half
				// the height minus half their summed heights.
				int y = (height / 2) - ((logoImage.getHeight() + boldFont.getHeight() + smallFont.getHeight()) / 2);
				backGraphics.drawImage(logoImage, (width / 2), y, Graphics.TOP | Graphics.HCENTER);
				y += logoImage.getHeight();
				backGraphics.drawString("Brightwave", (width / 2), y, Graphics.TOP | Graphics.HCENTER);
				y += boldFont.getHeight();
				backGraphics.setFont(smallFont);
				backGraphics.drawString("presents", (width / 2), y, Graphics.TOP | Graphics.HCENTER);
				break;

			case 2: // Draw splash screen
				backGraphics.setColor(0x000000);
				backGraphics.fillRect(0, 0, width, height);
				backGraphics.drawImage(splashImage, (width / 2), (height / 2), Graphics.HCENTER | Graphics.VCENTER);
				break;

			case 3: // Load screen
				// Wipe the back buffer away towards the centre, then show the loading text
				loadGraphics.setColor(0xFFFFFF);
				loadGraphics.fillRect(0, 0, width, height);

				// While both offsets are below half the screen, a centred window of backBuffer
				// sized width-2*wipeX by height-2*wipeY stays over white. E.g. a width of 128
				// steps wipeX by 8, so after eight ticks wipeX is 64 and the loading text shows;
				// StateTicker starts the game on the next tick.
				if ((wipeX < (width / 2)) && (wipeY < (height / 2))) {
					loadGraphics.setClip(wipeX, wipeY, (width - (wipeX * 2)), (height - (wipeY * 2)));
					loadGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
				} else {
					loadGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					// The clip must be reset because earlier frames narrowed it.
					loadGraphics.setClip(0, 0, width, height);
					loadGraphics.setColor(0x000000);

					loadGraphics.drawString("Loading", (width / 2), (height / 2), Graphics.HCENTER
							| Graphics.BOTTOM);
					loadGraphics.drawString("Please Wait...", (width / 2), (height / 2), Graphics.TOP | Graphics.HCENTER);
				}
				break;
		}
		repaint();
	}

	public void paint(Graphics g) {
		switch (state) {
			// Only the loading state shows loadBuffer; backBuffer keeps the last other screen as
			// the source of the wipe.
			case 3:
				g.drawImage(loadBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			default:
				g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}

	public void keyPressed(int keyCode) {
		switch (keyCode) {
			// Key code -6 opens the menu; every other key is ignored.
			case -6:

				if (menuEnabled)

					Display.getDisplay(midlet).setCurrent(this.menuList);

				break;
		}
	}
}
