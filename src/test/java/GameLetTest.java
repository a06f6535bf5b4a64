import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameLetTest {
	/**
	 * Starts the game in MicroEmulator's headless host and returns the running MIDlet.
	 */
	static MIDlet start() throws Exception {
		Headless.main(new String[] { "GameLet" });
		for (int i = 0; i < 100; i++) {
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			// Started once its screen is current
			if (midlet != null && midlet.getClass().getName().equals("GameLet") && current(midlet) != null)
				return midlet;
			Thread.sleep(100);
		}
		throw new AssertionError("GameLet did not start");
	}
	/**
	 * Returns the MIDlet's current displayable, as the host shows it.
	 */
	static Displayable current(MIDlet midlet) {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().getCurrent();
	}
	/**
	 * Reads a static field of one of the game's classes, loaded by the host.
	 */
	static Object staticField(MIDlet midlet, String className, String name) throws Exception {
		return midlet.getClass().getClassLoader().loadClass(className).getField(name).get(null);
	}
	/**
	 * The phone starts the game: its screen is current and the game runs.
	 */
	@Test
	public void startShowsTheRunningGameScreen() throws Exception {
		MIDlet midlet = start();
		assertEquals("GameScreen", current(midlet).getClass().getName());
		assertEquals(20, staticField(midlet, "GameState", "state"));
	}
}
