/*
 * Keeps a three-entry high-score table both in memory and in a record store, shows it, and asks
 * for a name when a score qualifies. The constructor loads the table, or seeds it with zero scores
 * on a first run. addScore inserts a score and opens a name form. That form's OK command reaches
 * commandAction, which writes the whole table back and shows this canvas; any key then returns to
 * the screen passed in as previous.
 */
package unnamed;

import com.lanlenia.games.anakonda.full.AnakondaMidlet;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class HighScoreCanvas extends FullCanvas implements CommandListener {
	public final String recordStoreName = "Anakonda HighScore";

	public final byte maxEntries = 3;

	/**
	 * Parallel to scores, best first; entry i lives in name record 2i+1 and score record 2i+2.
	 */
	public String[] names;

	public short[] scores;

	private Command okCommand = new Command("OK", Command.BACK, 1);

	public AnakondaMidlet midlet;

	/**
	 * Screen that any key press returns to; set by addScore and showHighScores.
	 */
	public Displayable previous = null;

	public TextField nameField;

	public int editIndex;

	public HighScoreCanvas(AnakondaMidlet midlet) {
		this.midlet = midlet;

		names = new String[maxEntries];
		scores = new short[maxEntries];
		RecordStore scoreRecordStore = null;

		try {
			scoreRecordStore = RecordStore.openRecordStore(recordStoreName, true);

			// Check if there are no records (i.e. its never been played)
			if (scoreRecordStore.getNumRecords() == 0) {
				String defaultName = "NEW";
				// Bash some default scores in
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				// An int of zero is written but only its first two bytes are stored, which read
				// back as a short zero.
				dos.writeInt(0);
				try {
					// Each entry adds its name and then its score, so a new store numbering
					// records from 1 gives entry 0 IDs 1 and 2 and entry 2 IDs 5 and 6, matching
					// the loader below.
					for (byte i = 0; i < maxEntries; i++) {

						scores[i] = 0;
						names[i] = defaultName;

						// Add records even indexing is score, odd is respective name
						scoreRecordStore.addRecord(defaultName.getBytes(), 0, defaultName.getBytes().length);
						scoreRecordStore.addRecord(bos.toByteArray(), 0, 2);
					}
				} finally {
					scoreRecordStore.closeRecordStore();
				}
				return;
			}

			// Load record store
			for (byte i = 0; i < maxEntries; i++) {
				// For example, entry 1 reads its score from record 4 and its name from record 3.
				ByteArrayInputStream bais = new ByteArrayInputStream(scoreRecordStore.getRecord((i * 2) + 2));
				DataInputStream dis = new DataInputStream(bais);
				scores[i] = dis.readShort();
				names[i] = new String(scoreRecordStore.getRecord((i * 2) + 1));
			}

			scoreRecordStore.closeRecordStore();
		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// save the things!

			try {
				// An empty entry becomes a single space, so each name record holds at least one
				// byte.
				if (nameField.getString().length() > 0) {
					names[editIndex] = nameField.getString();
				} else {
					names[editIndex] = " ";
				}

				RecordStore scoreRecordStore = RecordStore.openRecordStore(recordStoreName, true);
				ByteArrayOutputStream bos;
				try {
					// Every entry is rewritten, not only the edited one, because addScore may have
					// shifted the rows below it.
					for (byte i = 0; i < maxEntries; i++) {
						bos = new ByteArrayOutputStream();
						DataOutputStream dos = new DataOutputStream(bos);
						dos.writeShort(scores[i]);

						// Set scores and names
						scoreRecordStore.setRecord((i * 2) + 2, bos.toByteArray(), 0, 2);
						scoreRecordStore.setRecord((i * 2) + 1, names[i].getBytes(), 0, names[i].getBytes().length);
					}
				} finally {
					scoreRecordStore.closeRecordStore();
				}
				repaint();
			} catch (Exception ex) {
				System.out.println(ex.toString());
				ex.printStackTrace();
			}

			// Return to high scores screen
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	public void paint(Graphics g) {
		byte margin = 2; // score margin border offset thingy
		int y = 3;

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setColor(0x000000);
		Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		g.setFont(largeFont);
		g.drawString("--High Scores--", (getWidth() / 2), y, Graphics.HCENTER | Graphics.TOP);
		y += largeFont.getHeight();
		g.fillRect(margin, y, getWidth(), margin);
		y += margin + 1;

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		for (byte i = 0; i < maxEntries; i++) {
			g.drawString((i + 1) + "-" + names[i], margin + 1, y, Graphics.LEFT | Graphics.TOP);
			g.drawString(scores[i] + "", getWidth() - margin - 1, y, Graphics.RIGHT | Graphics.TOP);
			y += 12;
		}

		// The border is drawn last so it covers any text that runs into the edges.
		g.fillRect(0, 0, getWidth(), margin);
		g.fillRect(0, margin, margin, getHeight());
		g.fillRect(getWidth() - margin, 0, margin, getHeight());
		g.fillRect(0, getHeight() - margin, getWidth(), margin);
	}

	public void addScore(int score, Displayable previous) {
		this.previous = previous;
		for (byte i = 0; i < maxEntries; i++) {
			// The comparison is strict: a score equal to an entry goes below it, and a score that
			// beats none leaves the table and the display unchanged.
			if (score > scores[i]) {
				// Right we have a good high score, shift all the others down by one
				for (byte j = (byte) (maxEntries - 1); j > i; j--) {
					scores[j] = scores[j - 1];
					names[j] = names[j - 1];
				}

				// Set variables
				editIndex = i;
				// The cast keeps only the low 16 bits, so scores above 32767 wrap.
				scores[i] = (short) score;

				// Set up text entry screen
				Form enterNameForm = new Form("New High Score!");
				nameField = new TextField("No." + (i + 1) + " Score " + score, "", 5,
						TextField.ANY);
				enterNameForm.append(nameField);
				enterNameForm.addCommand(okCommand);
				enterNameForm.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(enterNameForm);

				return;
			}
		}
	}

	public void showHighScores(Displayable previous) {
		this.previous = previous;
		Display.getDisplay(midlet).setCurrent(this);
	}

	public void keyPressed(int keyCode) {
		Display.getDisplay(midlet).setCurrent(previous);
	}
}
