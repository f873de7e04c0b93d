/*
 * Starts from empty prefs and checks the first run writes the game, version, full-screen and
 * installation entries but no registration code. It also checks that the trial dialog opens with
 * 60 minutes left and continue enabled.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.util.prefs.Preferences;

import org.junit.Test;

public class StartFirstRunTest {
	@Test
	public void firstStartSeedsPrefsAndOpensTrialDialog() throws Exception {
		Preferences prefs = GameDriver.freshPrefs();
		GameDriver.start();
		UpgradeWindow window = GameDriver.upgradeWindow();
		assertEquals("rom", prefs.get("game", null));
		assertEquals("1.0", prefs.get("version", null));
		assertEquals("false", prefs.get("do-fs", null));
		assertNotNull(prefs.get("installation", null));
		assertNull(prefs.get("reg-code", null));
		GameDriver.waitFor("trial minutes", 5000, () -> window.trialLabel.getText().contains("You have 60 minutes remaining"));
		assertTrue(window.continueButton.isEnabled());
	}
}
