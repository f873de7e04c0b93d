/*
 * Seeds an arcade score and opens the local tables: table 0 lists it, table 1 keeps its default
 * first row, and Right and Left page between them. Erasing asks first: Z on the question keeps the
 * score, while Left then Z erases it and empties the stored preference.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class MenuLocalHiscoresTest {
	@Test
	public void tablesShowPagesMoveAndEraseAsksFirst() throws Exception {
		GameDriver.toMainMenu();
		GameState.recordHiscore("arcade", "TESTER", 5000);
		ScoresScreen scores = openLocalHiscores(true);
		assertEquals("TESTER", scores.names[0][0]);
		assertEquals(5000, scores.scores[0][0]);
		assertEquals("ACMESOFT", scores.names[1][0]);
		assertEquals(100, scores.scores[1][0]);
		GameDriver.press(KeyEvent.VK_RIGHT);
		assertEquals(1, scores.page);
		GameDriver.press(KeyEvent.VK_LEFT);
		assertEquals(0, scores.page);

		GameDriver.press(KeyEvent.VK_V);
		GameDriver.waitForScreen(QuestionDialog.class, 5000);
		GameDriver.press(KeyEvent.VK_Z);
		assertSame(scores, GameDriver.waitForScreen(ScoresScreen.class, 5000));
		// arcade-score-1 holds name,score entries separated by '|', so the seeded score still
		// leading it shows the Z answer kept the table.
		assertTrue(GameDriver.prefs().get("arcade-score-1", "").startsWith("TESTER,5000|"));
		GameDriver.press(KeyEvent.VK_V);
		GameDriver.waitForScreen(QuestionDialog.class, 5000);
		GameDriver.press(KeyEvent.VK_LEFT);
		GameDriver.press(KeyEvent.VK_Z);
		assertEquals("Erase Hiscores", GameDriver.waitForScreen(MessageDialog.class, 5000).title);
		assertEquals("", GameDriver.prefs().get("arcade-score-1", null));
		// Two Z presses are needed to get from the erase message back to the main menu.
		GameDriver.press(KeyEvent.VK_Z, 2);
		GameDriver.waitForScreen(MainMenu.class, 5000);
		assertEquals("ACMESOFT", openLocalHiscores(false).names[0][0]);
	}

	/**
	 * Opens Local Hiscores from the main menu. firstTime must be true exactly when the help screen
	 * is expected, as on the test's first visit, where Escape closes it.
	 */
	static ScoresScreen openLocalHiscores(boolean firstTime) throws Exception {
		GameDriver.press(KeyEvent.VK_DOWN, 6);
		GameDriver.press(KeyEvent.VK_Z, 2);
		GameDriver.waitForScreen(ScoresScreen.class, 5000);
		if(firstTime) {
			assertEquals("Local Score Controls", GameDriver.waitForScreen(HelpScreen.class, 5000).title);
			GameDriver.press(KeyEvent.VK_ESCAPE);
		}
		return GameDriver.waitForScreen(ScoresScreen.class, 5000);
	}
}
