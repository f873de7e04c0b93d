/*
 * Plays the arcade mode end to end through GameDriver key presses. Two chapters add their results
 * to the score, then comes the epilogue with the nag screen. On the hiscore submit screen, one
 * choice is refused with a full-version message and the other leads to name entry and the local
 * score list.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import org.junit.Test;

import com.tallerix.engine.GameApplet;

public class FightArcadeEndTest {
	@Test
	public void theLastChapterShowsTheEndingThenTheLocalHiscoreIsEnteredAndShown() throws Exception {
		GameDriver.toMainMenu();
		// Two Z presses pick Arcade and then New Game, the first items of the main menu and of its
		// page.
		GameDriver.press(KeyEvent.VK_Z, 2);
		GameDriver.selectHero(KeyEvent.VK_Z);
		GameDriver.press(KeyEvent.VK_Z);
		int total = 0;
		for(int chapter = 1; chapter <= 2; chapter++) {
			ScriptScene scene = GameDriver.startChapter();
			Fighter hero = GameDriver.waitFor("the hero", 5000, () -> scene.scene.findActor("p1"));
			int start = hero.score;
			GameDriver.fight(30000);
			ArcadeEndState results = GameDriver.waitForScreen(ArcadeEndState.class, 10000);
			GameDriver.waitFor("the results panel", 5000, () -> results.arrived);
			// The expected score is the running total plus the hero's points in the chapter plus
			// the results bonus.
			assertEquals("the total before the chapter plus the chapter's points", total + hero.score - start + results.bonusScore, GameState.characters[0].score);
			total = GameState.characters[0].score;
			GameDriver.press(KeyEvent.VK_Z);
		}
		GameDriver.startChapter();
		GameDriver.waitFor("the epilogue's movie mode", 5000, () -> GameState.gameMode == 10);
		// A one-element array lets the lambda record whether the nag screen was ever seen.
		boolean[] nag = {false};
		GameDriver.waitFor("the ending", 20000, () -> {
			nag[0] |= GameApplet.currentScreen instanceof NagScreen;
			// Each poll presses Z to advance the ending screens until the novel screen appears.
			GameDriver.press(KeyEvent.VK_Z);
			return GameApplet.currentScreen instanceof NovelScreen;
		});
		assertTrue("the trial's nag screen", nag[0]);
		assertTrue(GameDriver.prefs().get("arcade-save", "").startsWith("4,99999,1,"));
		GameDriver.press(KeyEvent.VK_ESCAPE);
		HiscoreSubmitScreen submit = GameDriver.waitForScreen(HiscoreSubmitScreen.class, 10000);
		int score = GameState.characters[0].score;
		GameDriver.waitFor("the final score", 5000, () -> submit.score == score);
		GameDriver.press(KeyEvent.VK_RIGHT);
		GameDriver.press(KeyEvent.VK_Z);
		assertEquals("This is only in the full version!", GameDriver.waitForScreen(MessageDialog.class, 5000).body);
		GameDriver.press(KeyEvent.VK_ESCAPE);
		GameDriver.waitForScreen(HiscoreSubmitScreen.class, 5000);
		GameDriver.press(KeyEvent.VK_LEFT);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.waitForScreen(TextEntryScreen.class, 5000);
		int r = KeyEvent.VK_RIGHT, z = KeyEvent.VK_Z, l = KeyEvent.VK_LEFT;
		// Moves over the name entry grid and confirms letters; the scores screen must then list
		// the name ACE.
		for(int key : new int[] {KeyEvent.VK_DOWN, r, z, r, r, z, r, r, z, KeyEvent.VK_UP, l, l, l, l, l, z})
			GameDriver.press(key);
		ScoresScreen scores = GameDriver.waitForScreen(ScoresScreen.class, 10000);
		int rank = Arrays.asList(scores.names[0]).indexOf("ACE");
		// Ranks in the stored key count from 1, while the list index counts from 0.
		assertTrue(GameDriver.prefs().get("arcade-score-" + (rank + 1), "").startsWith("ACE," + score + "|"));
		assertEquals(score, scores.scores[0][rank]);
		assertTrue(scores.newEntryFlags[0][rank]);
	}
}
