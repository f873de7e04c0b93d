/*
 * Moves through the menu pages. Right on entry 7 opens CONFIGURATION, and Z opens its KEYBOARD 1
 * page. Escape and Left climb back to the root with the selection still at 7. The entry above
 * opens HISCORES, whose Z shows the local tables and their help. Two Z presses from the menu start
 * arcade mode (gameMode 0) at the hero select.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class MenuNavigationTest {
	@Test
	public void pagesOpenAndGoBackAndEntriesOpenTheirScreens() throws Exception {
		MainMenu menu = GameDriver.toMainMenu();
		GameDriver.press(KeyEvent.VK_DOWN, 7);
		GameDriver.press(KeyEvent.VK_RIGHT);
		assertEquals("CONFIGURATION", menu.currentPage.name);
		GameDriver.press(KeyEvent.VK_Z);
		assertEquals("KEYBOARD 1", menu.currentPage.name);
		GameDriver.press(KeyEvent.VK_ESCAPE);
		GameDriver.press(KeyEvent.VK_LEFT);
		assertEquals("{LOGO}", menu.currentPage.name);
		assertEquals(7, menu.selectedIndex);
		GameDriver.press(KeyEvent.VK_UP);
		GameDriver.press(KeyEvent.VK_RIGHT);
		assertEquals("HISCORES", menu.currentPage.name);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.waitForScreen(ScoresScreen.class, 5000);
		assertEquals("Local Score Controls", GameDriver.waitForScreen(HelpScreen.class, 5000).title);
		GameDriver.press(KeyEvent.VK_ESCAPE);
		GameDriver.waitForScreen(ScoresScreen.class, 5000);
		GameDriver.press(KeyEvent.VK_ESCAPE);
		menu = GameDriver.waitForScreen(MainMenu.class, 5000);
		GameDriver.press(KeyEvent.VK_Z);
		assertEquals("ARCADE", menu.currentPage.name);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.waitForScreen(SelectScreen.class, 5000);
		assertEquals(0, GameState.gameMode);
	}
}
