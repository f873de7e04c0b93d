/*
 * Checks that a focus loss swaps in the focus-lost screen, which swallows menu keys, and that
 * regaining focus brings back the same MainMenu object.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import org.junit.Test;

import com.tallerix.engine.GameApplet;

public class MenuFocusTest {
	@Test
	public void losingFocusPausesAndRegainingItGoesOn() throws Exception {
		MainMenu menu = GameDriver.toMainMenu();
		GameApplet game = GameApplet.instance;
		game.dispatchEvent(new FocusEvent(game, FocusEvent.FOCUS_LOST));
		GameDriver.waitForScreen(FocusLostScreen.class, 5000);
		GameDriver.press(KeyEvent.VK_DOWN);
		assertTrue(GameApplet.currentScreen instanceof FocusLostScreen);
		game.dispatchEvent(new FocusEvent(game, FocusEvent.FOCUS_GAINED));
		assertSame(menu, GameDriver.waitForScreen(MainMenu.class, 5000));
		GameDriver.press(KeyEvent.VK_DOWN);
		// A single Down ending at index 1 shows the earlier Down, sent while unfocused, never
		// moved the selection.
		assertEquals(1, menu.selectedIndex);
	}
}
