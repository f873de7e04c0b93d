/*
 * Opens both extras from the main menu: the fight show, which runs a brawl with no player actors,
 * and the poster gallery. After each, Z returns to the chapter list with the second entry
 * selected.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class FightExtrasTest {
	@Test
	public void theFightShowRunsWithoutPlayersAndThePosterGalleryShowsAPoster() throws Exception {
		GameDriver.toMainMenu();
		// Down five times reaches Extras, the sixth main menu item; two Z presses open it and pick
		// Fight Show.
		GameDriver.press(KeyEvent.VK_DOWN, 5);
		GameDriver.press(KeyEvent.VK_Z, 2);
		GameDriver.waitForScreen(ChapterScreen.class, 5000);
		assertEquals(8, GameState.gameMode);
		GameDriver.press(KeyEvent.VK_DOWN);
		ScriptScene show = GameDriver.startChapter();
		assertEquals(122, show.sceneId);
		Fighter a = GameDriver.waitFor("the orcs", 5000, () -> show.scene.findActor("a1")), b = show.scene.findActor("b1");
		// Either orc losing health shows the fight is running without a player.
		GameDriver.waitFor("the brawl", 10000, () -> a.health < a.maxHealth || b.health < b.maxHealth);
		assertNull(show.scene.findActor("p1"));
		GameDriver.press(KeyEvent.VK_Z);
		ChapterScreen list = GameDriver.waitForScreen(ChapterScreen.class, 5000);
		assertEquals(1, list.selected);

		GameDriver.press(KeyEvent.VK_ESCAPE);
		GameDriver.waitForScreen(MainMenu.class, 5000);
		GameDriver.press(KeyEvent.VK_DOWN, 5);
		GameDriver.press(KeyEvent.VK_Z);
		// Down then Z picks Poster Gallery, the second entry on the Extras page.
		GameDriver.press(KeyEvent.VK_DOWN);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.waitForScreen(ChapterScreen.class, 5000);
		assertEquals(9, GameState.gameMode);
		GameDriver.press(KeyEvent.VK_DOWN);
		GameDriver.press(KeyEvent.VK_Z);
		PosterScreen poster = GameDriver.waitForScreen(PosterScreen.class, 5000);
		assertEquals("wren", poster.key);
		Thread.sleep(1000);
		GameDriver.press(KeyEvent.VK_Z);
		assertEquals(1, GameDriver.waitForScreen(ChapterScreen.class, 5000).selected);
	}
}
