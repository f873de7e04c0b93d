/*
 * Continues a fresh trial and waits past the logo, then fakes play time by moving GameState's
 * private startTime back. Closing the game must add those minutes to play-mins and update the
 * trial label. Passing 60 minutes in all must expire the trial.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.tallerix.engine.GameApplet;

public class StartContinueTest {
	@Test
	public void trialGameLoadsShowsLogoAndCountsMinutes() throws Exception {
		GameDriver.freshPrefs();
		GameDriver.start();
		UpgradeWindow window = GameDriver.upgradeWindow();
		GameState game = GameDriver.continueTrial(window);
		assertFalse(window.continueButton.isEnabled());
		GameDriver.waitForScreen(LogoScreen.class, 20000);
		assertTrue(GameApplet.isStorageReady());
		GameDriver.waitFor("logo moves on", 20000, () -> !(GameApplet.currentScreen instanceof LogoScreen));
		playedFor(game, 2);
		GameDriver.closeGame();
		// 2 of the 60 trial minutes used leaves 58.
		GameDriver.waitFor("58 minutes left", 10000, () -> window.trialLabel.getText().contains("You have 58 minutes remaining"));
		assertEquals(2, GameDriver.prefs().getInt("play-mins", 0));

		game = GameDriver.continueTrial(window);
		playedFor(game, 60);
		GameDriver.closeGame();
		GameDriver.waitFor("trial expired", 10000, () -> window.trialLabel.getText().contains("expired"));
		// 2 + 60 = 62 stored minutes is past the 60-minute allowance, so continue must stay
		// disabled.
		assertEquals(62, GameDriver.prefs().getInt("play-mins", 0));
		assertFalse(window.continueButton.isEnabled());
	}

	static void playedFor(GameState game, int minutes) throws Exception {
		Field start = GameState.class.getDeclaredField("startTime");
		start.setAccessible(true);
		start.setLong(game, System.currentTimeMillis() - minutes * 60000L);
	}
}
