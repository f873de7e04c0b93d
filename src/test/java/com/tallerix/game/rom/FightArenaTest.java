/*
 * Plays an arena stage. It buys in the shop until the coins run out, fights, picks the next stage
 * after the results, and checks the saved progress and that the ally carries over.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class FightArenaTest {
	@Test
	public void stageResultsThenTheShopSellsForCoinsThenTheNextStage() throws Exception {
		GameDriver.toMainMenu();
		// Down then two Z presses pick Arena, the second main menu item, and then New Game.
		GameDriver.press(KeyEvent.VK_DOWN);
		GameDriver.press(KeyEvent.VK_Z, 2);
		GameDriver.selectHero(KeyEvent.VK_Z);
		MenuState player = GameState.characters[0];
		assertEquals(10, player.coins);
		GameDriver.press(KeyEvent.VK_DOWN, 2);
		// Buys the item at index 7, which costs all ten starting coins, so the next Z is refused
		// and label 1 reports it.
		GameDriver.press(KeyEvent.VK_Z);
		assertEquals(1, player.items[7]);
		assertEquals(0, player.coins);
		GameDriver.press(KeyEvent.VK_Z);
		assertEquals("Not Enough Coins!", player.labels[1]);
		assertEquals(1, player.items[7]);
		GameDriver.press(KeyEvent.VK_UP, 2);
		GameDriver.press(KeyEvent.VK_Z);
		ScriptScene stage1 = GameDriver.startChapter();
		GameDriver.waitFor("the soldier ally", 5000, () -> stage1.scene.findActor("p0a0"));

		GameDriver.fight(30000);
		MissionStart results = GameDriver.waitForScreen(MissionStart.class, 10000);
		GameDriver.waitFor("the results panel", 5000, () -> results.arrived);
		assertEquals(2, GameState.chapter);
		assertTrue(player.score > 0);
		GameDriver.press(KeyEvent.VK_RIGHT);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.selectHero(KeyEvent.VK_Z);
		// The save is checked after the second hero selection, with the current score and coins in
		// it.
		assertTrue(GameDriver.prefs().get("arena-save", "").startsWith("2,2,0,1,0,0," + player.score + "," + player.coins + ",0,0,0,0,0,0,0,1,"));
		GameDriver.press(KeyEvent.VK_Z);
		ScriptScene stage2 = GameDriver.startChapter();
		assertEquals(2, stage2.sceneId);
		GameDriver.waitFor("the kept ally", 5000, () -> stage2.scene.findActor("p0a0"));
	}
}
