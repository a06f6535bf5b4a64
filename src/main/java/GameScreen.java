import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas {
	// The music player, null until the music first starts
	public MidiPlayer musicPlayer = null;
	/**
	 * Called when the screen is shown, the game runs.
	 */
	protected void showNotify() {
		GameState.state = 20;
	}
	/**
	 * Called when the screen is hidden.
	 */
	protected void hideNotify() {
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
