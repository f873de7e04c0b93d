/*
 * Walks the opening. A key skips the intro to the title, which in trial mode (gameMode 3) shows
 * its trial message. F1 opens the controls help, Z returns to that very title object, and Escape
 * goes on to the main menu.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class MenuIntroTitleTest {
	@Test
	public void keySkipsIntroToTitleWhoseF1ShowsControlsAndEscapeOpensMenu() throws Exception {
		GameDriver.startGame();
		GameDriver.waitForScreen(IntroScene.class, 20000);
		GameDriver.press(KeyEvent.VK_Z);
		SplashScene title = GameDriver.waitForScreen(SplashScene.class, 5000);
		assertEquals(3, GameState.gameMode);
		assertEquals("Trial Version", title.message);
		GameDriver.press(KeyEvent.VK_F1);
		HelpScreen help = GameDriver.waitForScreen(HelpScreen.class, 5000);
		assertEquals("Game Controls", help.title);
		GameDriver.press(KeyEvent.VK_Z);
		assertSame(title, GameDriver.waitForScreen(SplashScene.class, 5000));
		GameDriver.press(KeyEvent.VK_ESCAPE);
		GameDriver.waitForScreen(MainMenu.class, 5000);
	}
}
