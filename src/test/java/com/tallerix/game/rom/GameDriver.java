package com.tallerix.game.rom;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;

/** Drives the program as a player does, for the tests. Never close the trial dialog or answer NO to "Game Found!": both System.exit. */
class GameDriver {

	/** Points java.util.prefs at a fresh temp dir; call before anything touches Preferences. */
	static Preferences freshPrefs() throws Exception {
		System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("rom-prefs").toString());
		return prefs();
	}

	static Preferences prefs() {
		return Preferences.userRoot().node("com/tallerix/rom2");
	}

	/** Runs GameState.main on its own thread, as it may block on a question. */
	static void start() {
		// Daemon, so a main still blocked on a question does not keep the JVM alive after the
		// tests.
		Thread main = new Thread(() -> GameState.main(new String[0]), "main");
		main.setDaemon(true);
		main.start();
	}

	/** Polls until the check gives a non-null, non-false value. */
	static <T> T waitFor(String what, long ms, Callable<T> check) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while(true) {
			T value = check.call();
			// Boolean.FALSE counts as "not yet", so a Callable<Boolean> works as a plain
			// condition. Any other non-null value, even 0, is returned at once.
			if(value != null && !Boolean.FALSE.equals(value))
				return value;
			// The check always runs at least once, even for ms 0. An exception from it ends the
			// wait at once instead of being retried.
			if(System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	static UpgradeWindow upgradeWindow() throws Exception {
		return waitFor("trial dialog", 20000, () -> {
			for(Frame f : Frame.getFrames())
				if(f instanceof UpgradeWindow && f.isShowing())
					return (UpgradeWindow)f;
			return null;
		});
	}

	/** Presses a button later on the event thread, since it may open a modal question. */
	static void click(AbstractButton button) {
		// Returns before the click has run. Follow it with a waitFor on the click's effect.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Presses continue-trial on the dialog and waits for the game window. */
	static GameState continueTrial(UpgradeWindow window) throws Exception {
		waitFor("continue enabled", 20000, () -> window.continueButton.isEnabled());
		click(window.continueButton);
		return waitFor("game window", 20000, () -> GameApplet.instance instanceof GameState && GameApplet.instance.isShowing() && GameApplet.currentScreen != null ? (GameState)GameApplet.instance : null);
	}

	/** Fresh prefs, start, continue the trial: the game window. */
	static GameState startGame() throws Exception {
		freshPrefs();
		start();
		return continueTrial(upgradeWindow());
	}

	/** Closes the game window as the user does (the trial then falls back to the dialog). */
	static void closeGame() {
		GameApplet.instance.dispatchEvent(new WindowEvent(GameApplet.instance, WindowEvent.WINDOW_CLOSING));
	}

	static void press(int keyCode) throws Exception {
		press(keyCode, keyCode == KeyEvent.VK_ESCAPE ? (char)27 : KeyEvent.CHAR_UNDEFINED);
	}

	/** Holds the key down for a few frames on the component with the engine's KeyListener. */
	static void press(int keyCode, char keyChar) throws Exception {
		Component game = GameApplet.instance;
		game.dispatchEvent(new KeyEvent(game, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, keyChar));
		// The 150 ms down lets game frames see the key as held. The 100 ms after lets the release
		// be handled before the next press.
		Thread.sleep(150);
		game.dispatchEvent(new KeyEvent(game, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode, keyChar));
		Thread.sleep(100);
	}

	/** Starts a game and presses Escape through the logo, the intro and the title to the main menu. */
	static MainMenu toMainMenu() throws Exception {
		startGame();
		return escapeToMenu();
	}

	static MainMenu escapeToMenu() throws Exception {
		return waitFor("main menu", 30000, () -> {
			if(GameApplet.currentScreen instanceof MainMenu)
				return (MainMenu)GameApplet.currentScreen;
			// Each poll that is not yet at the menu sends one Escape, so each screen is skipped as
			// it comes. At about 250 ms per press, 30 s allows some 100 presses.
			press(KeyEvent.VK_ESCAPE);
			return null;
		});
	}

	/** Presses the key the given number of times (menus move on each release). */
	static void press(int keyCode, int times) throws Exception {
		for(int i = 0; i < times; i++)
			press(keyCode);
	}

	/** Waits until the current screen (top of the screen stack) is a kind of the class. */
	static <T> T waitForScreen(Class<T> kind, long ms) throws Exception {
		return waitFor(kind.getSimpleName(), ms, () -> {
			Effect screen = GameApplet.currentScreen;
			return kind.isInstance(screen) ? kind.cast(screen) : null;
		});
	}

	/** The showing dialog with this title (JOptionPane questions, the engine's MessageBox). */
	static Dialog dialog(String title) throws Exception {
		return waitFor("dialog " + title, 20000, () -> {
			for(Window w : Window.getWindows())
				if(w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
					return (Dialog)w;
			return null;
		});
	}

	static String message(Dialog dialog) {
		JOptionPane pane = find(dialog, JOptionPane.class, null);
		// A JOptionPane gives its message. Otherwise the first Label is read, and a dialog with
		// neither throws NullPointerException.
		return pane != null ? String.valueOf(pane.getMessage()) : find(dialog, Label.class, null).getText();
	}

	/** Presses the dialog's button with this text (Yes, No, OK). */
	static void answer(Dialog dialog, String text) {
		Component button = find(dialog, Component.class, text);
		if(button instanceof AbstractButton)
			click((AbstractButton)button);
		else
			SwingUtilities.invokeLater(() -> button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, text)));
	}

	static <T extends Component> T find(Container in, Class<T> kind, String text) {
		for(Component c : in.getComponents()) {
			// Only Swing and AWT buttons have a label. When a text is given, no other component
			// matches.
			String label = c instanceof AbstractButton ? ((AbstractButton)c).getText() : c instanceof Button ? ((Button)c).getLabel() : null;
			if(kind.isInstance(c) && (text == null || text.equals(label)))
				return kind.cast(c);
			// Depth-first. The first match in component order wins, and a container is tested
			// before its children.
			if(c instanceof Container) {
				T found = find((Container)c, kind, text);
				if(found != null)
					return found;
			}
		}
		return null;
	}

	static int heldKey;

	/** Holds this key down (0 = none) after letting go of the one held before: fighters act on held keys. */
	static void hold(int keyCode) {
		Component game = GameApplet.instance;
		// The previous key is released first, so at most one key is held at a time. Holding the
		// same key again sends another press without a release.
		if(heldKey != 0 && heldKey != keyCode)
			game.dispatchEvent(new KeyEvent(game, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, heldKey, KeyEvent.CHAR_UNDEFINED));
		if(keyCode != 0)
			game.dispatchEvent(new KeyEvent(game, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		heldKey = keyCode;
	}

	/** Plays p1 with keyboard 1 in the current scene: walks up to the nearest living foe and attacks, until no foe is left. */
	static void fight(long ms) throws Exception {
		Stage stage = ((ScriptScene)GameApplet.currentScreen).scene;
		// One-element array, because the lambda cannot assign a local. It records that a foe was
		// ever seen, so a stage that starts empty does not count as won.
		boolean[] seen = {false};
		waitFor("the foes beaten", ms, () -> {
			Fighter p = stage.findActor("p1"), foe = null;
			for(Object o : stage.actors.toArray()) {
				Fighter f = (Fighter)o;
				// Only modes 1 to 3 with health above 0 count as a living foe.
				if(p != null && f.team != p.team && f.mode > 0 && f.mode < 4 && f.health > 0 && (foe == null || p.distanceTo(f) < p.distanceTo(foe)))
					foe = f;
			}
			seen[0] |= foe != null;
			// Close the x gap first, then y, then attack. For example, foe.x 200 and p.x 150 gives
			// 50 > 40, so RIGHT; within 40 and within 8 on y, Z.
			hold(foe == null ? 0 : Math.abs(foe.x - p.x) > 40 ? (foe.x > p.x ? KeyEvent.VK_RIGHT : KeyEvent.VK_LEFT) : Math.abs(foe.y - p.y) > 8 ? (foe.y > p.y ? KeyEvent.VK_DOWN : KeyEvent.VK_UP) : KeyEvent.VK_Z);
			// If p1 is gone no foe is found either, which also ends the wait once a foe was seen.
			// hold(0) has then released every key.
			return seen[0] && foe == null;
		});
	}

	/** In the select screen: closes the first-run help, presses the keys (hero, palette button) and waits for the shop. */
	static void selectHero(int... keyCodes) throws Exception {
		waitForScreen(SelectScreen.class, 5000);
		// While flags[4] is false, a HelpScreen is expected over the select screen and is closed
		// first.
		if(!GameState.flags[4]) {
			waitForScreen(HelpScreen.class, 5000);
			press(KeyEvent.VK_ESCAPE);
		}
		for(int keyCode : keyCodes)
			press(keyCode);
		waitFor("the shop", 5000, () -> GameState.characters[0].page == 1);
	}

	/** Runs the chapter the chapter list offers: the scene. */
	static ScriptScene startChapter() throws Exception {
		waitForScreen(ChapterScreen.class, 5000);
		press(KeyEvent.VK_Z);
		return waitForScreen(ScriptScene.class, 20000);
	}

	/** From a fight: ESC, the pause menu's Main Menu, Yes. */
	static MainMenu quitToMenu() throws Exception {
		press(KeyEvent.VK_ESCAPE);
		waitForScreen(PauseMenu.class, 5000);
		// Third pause-menu entry. LEFT then moves the question to Yes before Z.
		press(KeyEvent.VK_DOWN, 2);
		press(KeyEvent.VK_Z);
		press(KeyEvent.VK_LEFT);
		press(KeyEvent.VK_Z);
		return waitForScreen(MainMenu.class, 5000);
	}
}
