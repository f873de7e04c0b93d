/*
 * Plays a two-player versus round end to end. It picks a hero for each keyboard, lets the driver
 * steer player 1 until no foe is left, then checks the result screen's tallies and that confirming
 * starts round 2 with a new player 2.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

import com.tallerix.engine.GameApplet;

public class FightVersusTest {
	@Test
	public void twoKeyboardsFightARoundToAWinnerThenTheResultScreen() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.press(KeyEvent.VK_DOWN, 2);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.waitForScreen(ChapterScreen.class, 5000);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.selectHero(KeyEvent.VK_1, KeyEvent.VK_1, KeyEvent.VK_Z);
		assertTrue(GameState.characters[1].active);
		assertEquals(1, GameState.characters[1].selected);
		assertEquals(100, GameState.characters[1].coins);
		// selectHero waits only for player 1's shop (characters[0].page), so player 2's shop is
		// awaited here before its own keys are pressed.
		GameDriver.waitFor("player 2's shop", 5000, () -> GameState.characters[1].page == 1);
		GameDriver.press(KeyEvent.VK_1);
		GameDriver.press(KeyEvent.VK_Z);
		ScriptScene round = GameDriver.waitForScreen(ScriptScene.class, 20000);
		Fighter wren = GameDriver.waitFor("player 2", 5000, () -> round.scene.findActor("p2"));
		assertEquals("Wren", wren.name);

		GameDriver.fight(40000);
		VersusScreen result = GameDriver.waitForScreen(VersusScreen.class, 10000);
		GameDriver.waitFor("the result panel", 5000, () -> result.arrived);
		assertEquals(0, result.winnerIndex);
		assertEquals(2, GameState.chapter);
		assertEquals(1, GameState.characters[0].wins);
		assertEquals(1, GameState.characters[1].losses);
		assertTrue(GameState.characters[0].score > 0);
		GameDriver.press(KeyEvent.VK_Z);
		// The same ScriptScene is reused for round 2, so round 2 is recognised by a p2 actor that
		// is present and differs from the first round's fighter.
		GameDriver.waitFor("round 2", 5000, () -> GameApplet.currentScreen == round && round.scene.findActor("p2") != wren && round.scene.findActor("p2") != null);
		// A delta of 0 means the new p2 must start at exactly full health.
		assertEquals(round.scene.findActor("p2").maxHealth, round.scene.findActor("p2").health, 0);
	}
}
