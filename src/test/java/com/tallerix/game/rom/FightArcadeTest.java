/*
 * Plays the first arcade chapter with a chosen hero and palette and checks the win, the saved
 * progress and the second chapter's scene. It then uses Continue from the menu to confirm that the
 * save restores the chapter and the character.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class FightArcadeTest {
	@Test
	public void newGameHeroAndPaletteWinTheFirstChapterSaveAndContinueTheNext() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.press(KeyEvent.VK_Z, 2);
		// Down then X picks the hero and palette whose full name is checked below.
		GameDriver.selectHero(KeyEvent.VK_DOWN, KeyEvent.VK_X);
		GameDriver.press(KeyEvent.VK_Z);
		ScriptScene chapter1 = GameDriver.startChapter();
		assertEquals(1, chapter1.sceneId);
		assertEquals("Wren", GameDriver.waitFor("the heroine", 5000, () -> chapter1.scene.findActor("p1")).name);
		assertEquals("wren.wrenpur", GameState.characters[0].getFullName());

		GameDriver.fight(30000);
		ArcadeEndState results = GameDriver.waitForScreen(ArcadeEndState.class, 10000);
		assertEquals(1, results.missionResult);
		GameDriver.waitFor("the results panel", 5000, () -> results.arrived);
		GameDriver.press(KeyEvent.VK_Z);
		assertEquals(4, GameDriver.startChapter().sceneId);
		assertTrue(GameState.characters[0].score > 0);
		assertTrue(GameDriver.prefs().get("arcade-save", "").startsWith("2,2,0,1,1,1," + GameState.characters[0].score + ","));

		GameDriver.quitToMenu();
		// Z opens Arcade, and Down moves to Continue, its second item.
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.press(KeyEvent.VK_DOWN);
		GameDriver.press(KeyEvent.VK_Z);
		assertEquals(4, GameDriver.startChapter().sceneId);
		assertEquals(2, GameState.chapter);
		assertEquals("wren.wrenpur", GameState.characters[0].getFullName());
	}
}
