import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameLet extends MIDlet {
	// The one instance of the MIDlet
	public static GameLet instance = null;
	// The screen
	private GameScreen screen = null;
	/**
	 * Default constructor
	 */
	public GameLet() {
		// The static reference lets other classes reach the running MIDlet, for example to call
		// quit; it is overwritten if a second instance is ever constructed.
		instance = this;
	}
	/**
	 * Called when the MIDlet is started.
	 * Creates the screen if needed, resumes it when the game is running
	 * and makes it the current display.
	 */
	protected void startApp() {
		// Do we need to create a new screen?
		if (screen == null) {
			// Create the one and only screen
			screen = new GameScreen();
		}
		
		// Are we running?
		if (GameState.state == 20) {
			// State 20 marks a running game; the screen is resumed only then, so a paused or menu
			// state is not restarted on return from the system.
			screen.showNotify();
		}
		
		// Show the screen
		Display.getDisplay(this).setCurrent(screen);
	}
	/**
	 * Called to pause the application.
	 */
	protected void pauseApp() {
		// Pause the game
		if (screen != null)
			screen.hideNotify();
	}
	/**
	 * Called before the MIDlet is closed, stops the music.
	 */
	protected void destroyApp(boolean unconditional) {
		// Need destruction?
		if (screen != null) {
			// Stop music
			if (screen.musicPlayer != null) {
				screen.musicPlayer.stop();
			}
		}
	}
	/**
	 * Quit method to end the application, the link is opened if the argument is not null.
	 * @param link  The link to open.
	 */
	public final void quit(String link) {
		try {
			// Errors from shutdown are swallowed so that the link request and notifyDestroyed
			// still run.
			destroyApp(true);
		} catch (Exception ce) {
		}
		// Open the link?
		if (link != null) {
			try {
				// A failing platform request must not keep the MIDlet from reporting itself
				// destroyed.
				platformRequest(link);
			} catch (Exception ce) {
			}
		}

		// Tells the application manager the MIDlet has ended; destroyApp is not called again by
		// the system after this.
		notifyDestroyed();
	}
}
