/*
 * Toggles every option once, checking its label and stored preference each time. It then closes
 * the game, continues the trial, and checks that the rebuilt menu and GameState read the same
 * values back.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class MenuOptionsTest {
	/**
	 * Entry i is what option i shows and saves after one Z. The first ten sit on configuration
	 * item 2's page, the last four on item 3's.
	 */
	static final String[] shown = {"HARD", "MAX", "MAX", "OFF", "OFF", "OFF", "OFF", "OFF", "OFF", "OFF", "ON", "ON", "ON", "ON"};
	static final String[] stored = {"2", "2", "2", "false", "false", "false", "false", "false", "false", "false", "true", "true", "true", "true"};

	@Test
	public void everyOptionChangesShowsItsValueAndIsReadBackAfterARestart() throws Exception {
		MainMenu menu = GameDriver.toMainMenu();
		GameDriver.press(KeyEvent.VK_DOWN, 7);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.press(KeyEvent.VK_DOWN, 2);
		for(int i = 0; i < shown.length; i++) {
			// At option 10 the loop leaves the first options page with Escape and steps down to
			// the next page's entry, which the extra Z then opens.
			if(i == 10) {
				GameDriver.press(KeyEvent.VK_ESCAPE);
				GameDriver.press(KeyEvent.VK_DOWN);
			}
			if(i == 0 || i == 10)
				GameDriver.press(KeyEvent.VK_Z);
			GameDriver.press(KeyEvent.VK_Z);
			assertEquals(MainMenu.optionNames[i] + ": " + shown[i], menu.currentPage.getItem(menu.selectedIndex).label);
			assertEquals(stored[i], GameDriver.prefs().get(MainMenu.optionKeys[i], null));
			GameDriver.press(KeyEvent.VK_DOWN);
		}
		UpgradeWindow window = GameDriver.upgradeWindow();
		GameDriver.closeGame();
		GameDriver.continueTrial(window);
		menu = GameDriver.escapeToMenu();
		MenuGroup config = menu.rootPage.getItem(7).subPage;
		for(int i = 0; i < shown.length; i++)
			assertEquals(MainMenu.optionNames[i] + ": " + shown[i], config.getItem(i < 10 ? 2 : 3).subPage.getItem(i % 10).label);
		assertEquals(2, GameState.gameLevel);
		assertFalse(GameState.hintsEnabled);
		assertTrue("Mute Music read back", GameState.isMusicMuted());
		assertTrue("Mute Sound read back", GameState.isAudioMuted());
	}
}
