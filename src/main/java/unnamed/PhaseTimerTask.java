/*
 * Drives a SnakeCanvas from a timer, acting on the canvas's gameState only after start(). In state
 * 0 it moves the snake once elapsed reaches tickDelay. States 2, 3 and 4 wait on the canvas's
 * stateChangeTime before issuing a command or returning to state 0.
 */
package unnamed;

import java.util.TimerTask;

public class PhaseTimerTask extends TimerTask {
    private SnakeCanvas screen;
    private boolean running;
    /**
     * Adds 50 per run, so it is the number of runs times 50, not a measured time.
     */
    public int elapsed = 0;

    public PhaseTimerTask(SnakeCanvas s) {
        super();
        screen = s;
        running = false;
        // Stamps the canvas clock so a wait in states 2 to 4 counts from here until something
        // restamps it.
        screen.stateChangeTime = System.currentTimeMillis();
    }

    // Runs every 50 ms; acts on the current game state while started
    public void run() {
        elapsed = elapsed + 50;
        if (running) {
            switch (screen.gameState) {
                case 0:
                    // if time is up
                    if (elapsed >= screen.tickDelay) {
                        screen.moveSnake();
                        // reset the elapsed counter
                        elapsed = 0;
                    }
                    break;
                case 2:
                    // wait 1 second
                    if (System.currentTimeMillis() - screen.stateChangeTime >= 1000) {
                        // Stops first so the command fires once; with no lives left the task
                        // simply halts.
                        stop();
                        if (screen.lives > 0) {
                            // continue the game
                            screen.commandAction(screen.continueCommand, null);
                        }
                    }
                    break;
                case 3:
                    if (System.currentTimeMillis() - screen.stateChangeTime >= 1000) {
                        // Restamps and returns to state 0 without stopping, so play resumes on the
                        // next run.
                        screen.stateChangeTime = System.currentTimeMillis();
                        screen.gameState = 0;
                        screen.render();
                    }
                    break;
                case 4:
                    // wait for 2 seconds
                    if (System.currentTimeMillis() - screen.stateChangeTime >= 2000) {
                        stop();
                        screen.commandAction(screen.proceedCommand, null);
                    }
                    break;
            }
        }
    }

    /**
     * The constructor leaves this false, so run only counts time until this is called.
     */
    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }
}
