/*
 * Rebinds keyboard 1's fourth button and checks the label, the saved keymap-1 preference and
 * GameState.keymaps. It then reopens the binder, tries a key it refuses, and checks that F1 and
 * Escape leave the binding and prefs unchanged.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class MenuKeyBindTest {
	@Test
	public void freeKeyIsBoundAndSavedReservedKeyIsRefused() throws Exception {
		MainMenu menu = GameDriver.toMainMenu();
		GameDriver.press(KeyEvent.VK_DOWN, 7);
		GameDriver.press(KeyEvent.VK_Z, 2);
		GameDriver.press(KeyEvent.VK_UP);
		MenuOption button4 = menu.currentPage.getItem(menu.selectedIndex);
		assertEquals("Button 4: V", button4.label);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.waitForScreen(KeyBindScreen.class, 5000);
		GameDriver.press(KeyEvent.VK_B);
		GameDriver.waitForScreen(MainMenu.class, 5000);
		// The pattern accepts the label with or without the space before B.
		assertTrue(button4.label.matches("Button 4: ?B"));
		// The eighth value, 66, is KeyEvent.VK_B, matching keymaps[0][7] below.
		assertEquals("38,39,40,37,90,88,67,66", GameDriver.prefs().get("keymap-1", null));
		assertEquals(KeyEvent.VK_B, GameState.keymaps[0][7]);

		GameDriver.press(KeyEvent.VK_Z);
		KeyBindScreen bind = GameDriver.waitForScreen(KeyBindScreen.class, 5000);
		assertEquals(0, bind.errorFrames);
		GameDriver.press(KeyEvent.VK_SPACE);
		// Space is refused: instead of binding, it makes errorFrames positive and the binder stays
		// open.
		assertTrue(bind.errorFrames > 0);
		GameDriver.press(KeyEvent.VK_F1);
		assertSame(bind, GameDriver.waitForScreen(KeyBindScreen.class, 1000));
		GameDriver.press(KeyEvent.VK_ESCAPE);
		GameDriver.waitForScreen(MainMenu.class, 5000);
		assertTrue(button4.label.matches("Button 4: ?B"));
		assertEquals("38,39,40,37,90,88,67,66", GameDriver.prefs().get("keymap-1", null));
	}
}
