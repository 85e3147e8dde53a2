package unnamed;

import java.util.TimerTask;

public class StateTicker extends TimerTask {
	public MainCanvas canvas;

	public int elapsed;

	public StateTicker(MainCanvas canvas) {
		this.canvas = canvas;
		elapsed = 0;
	}

	public void run() {
		// elapsed is never reset, so state 1 ends at 2000 ms in total, one second after state 0.
		elapsed += 50;
		switch (canvas.state) {
			case 0: // If its been on the partner logo screen for 1 second
				if (elapsed >= 1000) {
					canvas.state = 1;
					canvas.drawScreen();
				}
				break;

			case 1: // If its been on the maker logo screen for 1 second
				if (elapsed >= 2000) {
					canvas.state = 2;
					canvas.menuEnabled = true;
					canvas.drawScreen();
				}
				break;

			case 3:
				if (canvas.wipeX >= canvas.width / 2) {
					// Cancelling first stops later ticks from starting the game twice.
					canvas.timer.cancel();
					canvas.midlet.startGame();

				} else {
					canvas.wipeX += (canvas.width / 15);
					canvas.wipeY += (canvas.height / 15);

					canvas.drawScreen();
				}
				break;
		}
	}
}
