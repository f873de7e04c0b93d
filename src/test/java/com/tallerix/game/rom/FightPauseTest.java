/*
 * In a practice fight, checks the pause menu (resume, help and back), the F1 key legend overlay,
 * and that pressing 1 brings in player two in the second character slot.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class FightPauseTest {
	@Test
	public void escapePausesF1ShowsTheKeysAndPlayerTwoJoinsFromTheStatBar() throws Exception {
		GameDriver.toMainMenu();
		// Down three times and Z pick Practice, the fourth main menu item.
		GameDriver.press(KeyEvent.VK_DOWN, 3);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.selectHero(KeyEvent.VK_Z);
		GameDriver.press(KeyEvent.VK_Z);
		ScriptScene fight = GameDriver.waitForScreen(ScriptScene.class, 20000);
		GameDriver.waitFor("the orc", 5000, () -> fight.scene.findActor("e1"));

		GameDriver.press(KeyEvent.VK_ESCAPE);
		GameDriver.waitForScreen(PauseMenu.class, 5000);
		GameDriver.press(KeyEvent.VK_Z);
		// Resuming must return the same scene object, not a restarted fight.
		assertSame(fight, GameDriver.waitForScreen(ScriptScene.class, 5000));
		GameDriver.press(KeyEvent.VK_ESCAPE);
		GameDriver.waitForScreen(PauseMenu.class, 5000);
		// Down then Z opens the help scene, the pause menu's second item.
		GameDriver.press(KeyEvent.VK_DOWN);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.waitForScreen(HelpScene.class, 5000);
		GameDriver.press(KeyEvent.VK_ESCAPE);
		GameDriver.waitForScreen(PauseMenu.class, 5000);
		GameDriver.press(KeyEvent.VK_UP);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.waitForScreen(ScriptScene.class, 5000);

		assertNull(fight.scene.overlays.find("help-keys"));
		GameDriver.press(KeyEvent.VK_F1);
		GameDriver.waitFor("the key legend", 2000, () -> fight.scene.overlays.find("help-keys"));

		// Two presses of 1 join player two, who is bound to characters[1] with selected set to 1.
		GameDriver.press(KeyEvent.VK_1, 2);
		Fighter second = GameDriver.waitFor("player 2", 5000, () -> fight.scene.findActor("p2"));
		assertSame(GameState.characters[1], second.slot);
		assertTrue(GameState.characters[1].active);
		assertEquals(1, GameState.characters[1].selected);
		GameDriver.quitToMenu();
	}
}
