/*
 * Seeds instances=1 so startup reports a running copy. Answering Yes goes on to the trial dialog
 * and resets the count to 0.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.Dialog;

import org.junit.Test;

public class StartRunningTest {
	@Test
	public void openInstanceAsksBeforeStarting() throws Exception {
		GameDriver.freshPrefs().put("instances", "1");
		GameDriver.start();
		Dialog found = GameDriver.dialog("Game Found!");
		assertTrue(GameDriver.message(found).contains("The game may already be running"));
		GameDriver.answer(found, "Yes");
		GameDriver.upgradeWindow();
		assertEquals("0", GameDriver.prefs().get("instances", null));
	}
}
