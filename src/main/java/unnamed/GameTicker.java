/*
 * Drives a snake game's timing: each run adds 50 ms to a counter and, once started, moves the
 * snake when tickDelay is reached during play, leaves the ready state after one second, and passes
 * life-lost and level-cleared states to the canvas's command handler after a wait, stopping itself
 * first.
 */
package unnamed;

import java.util.TimerTask;

/** TICKER **/
public class GameTicker extends TimerTask {
	private SnakeCanvas game;
 	private boolean running;
 	public int elapsedMillis =0;
	public GameTicker(SnakeCanvas g){
		game=g;
		running = false;
		game.stateChangeTime = System.currentTimeMillis();
	}
	public void run(){
 		// This counts 50 ms per run, so it only matches real time if the task runs every 50 ms; it
 		// keeps growing while stopped or paused.
 		elapsedMillis += 50;
		if(running){

 			switch(game.gameState){
 				case 3://Ready
 					if((System.currentTimeMillis() - game.stateChangeTime) >= 1000){
 						game.stateChangeTime = System.currentTimeMillis();
 						game.gameState = 0;
						game.render();//Play
 					}
 					break;
 				case 0://Playing
 					// With a tickDelay of 200, the snake moves on every fourth run.
 					if(elapsedMillis >= game.tickDelay){
 						game.moveSnake();
 						elapsedMillis = 0;
 					}
 					break;
 				case 1://Paused
 					break;
 				case 2://Life lost
 					if((System.currentTimeMillis() - game.stateChangeTime) >= 1000){
 						stop();
 						
 						// Zero lives still continues; only a negative count skips it.
 						if(game.lives >=0){
 							game.commandAction(game.continueCommand, null);
 						}
 					}
 					break;
 				case 4://Level cleared
 					if((System.currentTimeMillis() - game.stateChangeTime) >= 2000){
 						stop();
 						game.commandAction(game.proceedCommand, null);//Level up
 					}
 					break;
 			}
 		}	
	}
	public void start(){
		running = true;
	}
	public void stop(){
		running = false;
	}
}
