import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class GameLetTest {
	// The game the test started
	MIDlet midlet;
	/**
	 * Ends the test's game once its music plays, so that the music does not go on into the next test.
	 */
	@After
	public void destroy() throws Exception {
		// Unless the test ended it
		if (MIDletBridge.getCurrentMIDlet() == midlet) {
			// Waits for the music first, so destroyApp does not run while the player thread is
			// still starting it.
			playing(current(midlet));
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		}
	}
	/**
	 * Starts the game in MicroEmulator's headless host, the running MIDlet in midlet.
	 */
	void start() throws Exception {
		Headless.main(new String[] { "GameLet" });
		// Up to 100 tries 100 ms apart, about ten seconds, for the host to show the game.
		for (int i = 0; i < 100; i++) {
			midlet = MIDletBridge.getCurrentMIDlet();
			// Started once its screen is current
			if (midlet != null && midlet.getClass().getName().equals("GameLet") && current(midlet) != null)
				return;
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
	 * Reads a field, public or not, of an object of the game's.
	 */
	static Object field(Object object, String name) throws Exception {
		// getDeclaredField finds only fields declared by the object's own class, not inherited
		// ones.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
	/**
	 * Waits until the music player plays, and returns it.
	 */
	static Object playing(Object screen) throws Exception {
		for (int i = 0; i < 100; i++) {
			Object music = field(screen, "musicPlayer");
			// musicPlayer stays null until the screen is first shown, so a null here means not yet
			// started.
			Player player = music == null ? null : (Player) field(music, "player");
			if (player != null && player.getState() == Player.STARTED)
				return music;
			Thread.sleep(100);
		}
		throw new AssertionError("the music does not play");
	}
	/**
	 * Counts the live threads that run a MidiPlayer.
	 */
	static int musicThreads() {
		int count = 0;
		// Counts run frames, so a thread counts only while it is inside MidiPlayer.run.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement element : stack)
				if (element.getClassName().equals("MidiPlayer") && element.getMethodName().equals("run"))
					count++;
		return count;
	}
	/**
	 * Reads a static field of one of the game's classes, loaded by the host.
	 */
	static Object staticField(MIDlet midlet, String className, String name) throws Exception {
		// The class is loaded through the game's own loader, since a class of the same name from
		// the test's loader would have separate statics.
		return midlet.getClass().getClassLoader().loadClass(className).getField(name).get(null);
	}
	/**
	 * The phone starts the game: its screen is current and the game runs.
	 */
	@Test
	public void startShowsTheRunningGameScreen() throws Exception {
		start();
		assertEquals("GameScreen", current(midlet).getClass().getName());
		assertEquals(20, staticField(midlet, "GameState", "state"));
	}
	/**
	 * The music plays its title endlessly, stops with a pause and plays again on return, in one thread.
	 */
	@Test
	public void musicPlaysStopsOnPauseAndResumes() throws Exception {
		start();
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		Object music = playing(current(midlet));
		assertEquals("/music.mid", field(music, "resourceName"));
		assertEquals(-1, field(music, "requestedLoops"));
		Player player = (Player) field(music, "player");

		access.pauseApp();
		assertNotEquals(Player.STARTED, player.getState());
		assertNull(field(music, "thread"));
		// Gives the thread time to leave run before the count is checked.
		Thread.sleep(300);
		assertEquals(0, musicThreads());

		access.startApp();
		// The resume must reuse the same player object, not create a second one.
		assertSame(music, playing(current(midlet)));
		assertEquals("/music.mid", field(music, "resourceName"));
		assertEquals(-1, field(music, "requestedLoops"));
		Thread.sleep(300);
		assertEquals(1, musicThreads());
	}
	/**
	 * MidiPlayer's rules: the volume is clamped, a resume before any title and a missing title play nothing,
	 * a new title closes the last.
	 */
	@Test
	public void midiPlayerRules() throws Exception {
		start();
		Class<?> type = midlet.getClass().getClassLoader().loadClass("MidiPlayer");
		Runnable music = (Runnable) type.newInstance();
		Method setVolume = type.getMethod("setVolume", int.class);
		setVolume.invoke(music, 130);
		assertEquals(100, field(music, "volume"));
		setVolume.invoke(music, -5);
		assertEquals(0, field(music, "volume"));

		// An empty path is a resume before any title was ever played.
		type.getField("resourcePath").set(music, "");
		music.run();
		assertNull(field(music, "player"));

		type.getField("resourcePath").set(music, "/missing.mid");
		music.run();
		assertNull(field(music, "player"));
		assertNull(field(music, "resourceName"));

		// A new title closes the player of the one before
		type.getField("resourcePath").set(music, "/music.mid");
		music.run();
		Player old = (Player) field(music, "player");
		music.run();
		assertEquals(Player.CLOSED, old.getState());
		type.getMethod("close").invoke(music);
	}
	/**
	 * Pressing the screen's Exit command stops the music and ends the game.
	 */
	@Test
	public void exitEndsTheGame() throws Exception {
		start();
		Displayable screen = current(midlet);
		Object music = playing(screen);
		Player player = (Player) field(music, "player");
		// getCommands is not public, so reflection is needed to reach the screen's commands.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector<?> commands = (Vector<?>) getCommands.invoke(screen);
		assertEquals(1, commands.size());
		Command exit = (Command) commands.get(0);
		assertEquals(Command.EXIT, exit.getCommandType());

		// Sends the press through the display access, the way the host delivers it.
		MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(exit, screen);
		assertNotEquals(Player.STARTED, player.getState());
		assertNull(field(music, "thread"));
		// Waits up to ten seconds for the host to return to its launcher.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
			Thread.sleep(100);
		assertEquals("org.microemu.app.launcher.Launcher", MIDletBridge.getCurrentMIDlet().getClass().getName());
	}
}
