/*
 * Tests the world hiscore screens against the in-memory HiscoreServer. Setup starts the game once
 * on the test thread, clicks continue and turns hints off; both tests share that game and push
 * screens directly. Keys go straight to the applet's KeyListeners, and waitFor polls up to 300
 * times, 100 ms apart.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IdResolver;
import com.tallerix.stub.HiscoreServer;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

public class WorldHiscoreTest {

	@BeforeClass
	public static void startTrial() throws Exception {
		System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("prefs").toString());
		GameState.main(new String[0]);
		for (Window window : Window.getWindows())
			if (window instanceof UpgradeWindow)
				SwingUtilities.invokeAndWait(((UpgradeWindow) window).continueButton::doClick);
		waitFor(() -> GameApplet.currentScreen != null);
		GameState.hintsEnabled = false;
	}

	static ServerSocket serve() throws Exception {
		// Port 0 lets the system choose a free port; url-score is pointed at it so the game's
		// reads and posts reach this server.
		ServerSocket server = HiscoreServer.start(0);
		GameState.setParam("url-score", "http://127.0.0.1:" + server.getLocalPort() + "/hiscore");
		return server;
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		// The check runs once more, so a timeout fails with the current screen and stack in the
		// message.
		assertTrue("screen: " + GameApplet.currentScreen + ", stack: " + GameApplet.screenStack, condition.getAsBoolean());
	}

	static void key(int code, int holdMillis) throws Exception {
		KeyEvent event = new KeyEvent(GameApplet.instance, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener listener : GameApplet.instance.getKeyListeners())
			listener.keyPressed(event);
		Thread.sleep(holdMillis);
		for (KeyListener listener : GameApplet.instance.getKeyListeners())
			listener.keyReleased(event);
		Thread.sleep(200);
	}

	// what the main menu's World Hiscores item does
	static void worldHiscoresFromTheMenu() throws Exception {
		GameState.showScreen(new MainMenu());
		waitFor(() -> GameApplet.currentScreen instanceof MainMenu);
		// The cast relies on the wait above: the current screen must be the MainMenu, handed in as
		// the IdResolver.
		GameState.pushScreen(new LoadingDialog("World Hiscores", "Connecting to the internet...", 5, (IdResolver) GameApplet.currentScreen, "World Hiscores"));
	}

	@Test
	public void worldTablesFromTheMenuThenTheProblemDialogWhenTheServerIsDown() throws Exception {
		ServerSocket server = serve();
		worldHiscoresFromTheMenu();
		waitFor(() -> GameApplet.currentScreen instanceof ScoresScreen);
		ScoresScreen scores = (ScoresScreen) GameApplet.currentScreen;
		assertEquals(1, scores.worldMode);
		// The server pads each table to 100 rows with filler rows, so row 99 of table 1 is a
		// filler.
		assertEquals("ACMESOFT", scores.names[1][99]);
		key(KeyEvent.VK_RIGHT, 300);
		waitFor(() -> scores.page == 1);
		key(KeyEvent.VK_DOWN, 1000);
		// Holding Down for a second must scroll the page, leaving targetY negative.
		assertTrue(scores.targetY < 0);

		// With the server closed, the same menu path must end in the problem dialog, and Enter
		// must lead back to the menu.
		server.close();
		worldHiscoresFromTheMenu();
		waitFor(() -> GameApplet.currentScreen instanceof ConfirmDialog);
		assertEquals("There was a problem retrieving the world hiscores.", ((ConfirmDialog) GameApplet.currentScreen).message);
		key(KeyEvent.VK_ENTER, 300);
		waitFor(() -> GameApplet.currentScreen instanceof MainMenu);
	}

	@Test
	public void aSentScoreComesBackAsOwnAndTheTrialWorldButtonIsFullVersionOnly() throws Exception {
		ServerSocket server = serve();
		HiscoreSubmitScreen submit = new HiscoreSubmitScreen();
		GameState.gameMode = 0;
		GameState.showScreen(submit);
		waitFor(() -> GameApplet.currentScreen == submit);
		// In the trial, option 1 with Enter gets only the full-version message; the score is then
		// sent by calling handleCommand directly.
		submit.selectedOption = 1;
		key(KeyEvent.VK_ENTER, 300);
		waitFor(() -> GameApplet.currentScreen instanceof MessageDialog);
		assertEquals("This is only in the full version!", ((MessageDialog) GameApplet.currentScreen).body);

		submit.worldName = "TESTER";
		submit.score = 4321;
		// The server marks rows sent from the asking installation with own 1 and filler rows with
		// 0, which the two flag checks expect.
		submit.handleCommand("Submit World");
		waitFor(() -> GameApplet.currentScreen instanceof ScoresScreen);
		ScoresScreen scores = (ScoresScreen) GameApplet.currentScreen;
		assertEquals("TESTER", scores.names[0][0]);
		assertEquals(4321, scores.scores[0][0]);
		assertTrue(scores.newEntryFlags[0][0]);
		assertFalse(scores.newEntryFlags[0][1]);
		server.close();
	}
}
