import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas implements CommandListener {
	// The music player, null until the music first starts
	public MidiPlayer musicPlayer = null;
	/**
	 * Creates the screen with its Exit command.
	 */
	public GameScreen() {
		// commandAction quits on any command, so any command added here would also end the game.
		addCommand(new Command("Exit", Command.EXIT, 1));
		setCommandListener(this);
	}
	/**
	 * Called when a command is pressed, Exit quits the game.
	 */
	public void commandAction(Command c, Displayable d) {
		// Exit is the only command
		GameLet.instance.quit(null);
	}
	/**
	 * Called when the screen is shown, the game runs with its music.
	 */
	protected void showNotify() {
		// The tests read 20 as the running state. It is set on every show, so a resume also marks
		// the game running again.
		GameState.state = 20;
		if (musicPlayer == null) {
			// The first time: the game's title, looped endlessly
			musicPlayer = new MidiPlayer();
			musicPlayer.resourcePath = "/music.mid";
			musicPlayer.requestedLoops = -1;
		} else if (musicPlayer.thread == null) {
			// After a pause: the last title with its saved loop count
			musicPlayer.resourcePath = "";
		}
		// Start the music once, while its thread is set it plays
		if (musicPlayer.thread == null) {
			// A new Thread is made each time, since a Thread that has finished cannot be started
			// again.
			musicPlayer.thread = new Thread(musicPlayer);
			musicPlayer.thread.start();
		}
	}
	/**
	 * Called when the screen is hidden or the game paused, closes the music.
	 */
	protected void hideNotify() {
		// The title is kept for the resume
		if (musicPlayer != null)
			musicPlayer.close();
	}
	/**
	 * Paints the screen, a blank placeholder.
	 */
	protected void paint(Graphics g) {
		// Clear the screen
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
