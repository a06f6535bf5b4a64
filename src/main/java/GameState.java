/**
 * The state of the game.
 */
public class GameState {
	// The current state, 20 while the game is running
	public static int state = 0;
}
