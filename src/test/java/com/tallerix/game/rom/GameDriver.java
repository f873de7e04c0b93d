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
		Thread main = new Thread(() -> GameState.main(new String[0]), "main");
		main.setDaemon(true);
		main.start();
	}

	/** Polls until the check gives a non-null, non-false value. */
	static <T> T waitFor(String what, long ms, Callable<T> check) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while(true) {
			T value = check.call();
			if(value != null && !Boolean.FALSE.equals(value))
				return value;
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
			String label = c instanceof AbstractButton ? ((AbstractButton)c).getText() : c instanceof Button ? ((Button)c).getLabel() : null;
			if(kind.isInstance(c) && (text == null || text.equals(label)))
				return kind.cast(c);
			if(c instanceof Container) {
				T found = find((Container)c, kind, text);
				if(found != null)
					return found;
			}
		}
		return null;
	}
}
