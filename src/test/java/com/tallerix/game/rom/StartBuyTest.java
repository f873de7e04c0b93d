/*
 * Presses the trial dialog's buy button with no browser available, checks the dialog naming the
 * buy address, then checks that OK closes it.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.Desktop;
import java.awt.Dialog;

import org.junit.Assume;
import org.junit.Test;

public class StartBuyTest {
	@Test
	public void buyButtonNamesTheAddressWithoutABrowser() throws Exception {
		// Skipped when a browser could open the page instead of a dialog showing it.
		Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		GameDriver.freshPrefs();
		GameDriver.start();
		UpgradeWindow window = GameDriver.upgradeWindow();
		GameDriver.click(window.buyButton);
		Dialog visit = GameDriver.dialog("Open Browser");
		assertEquals("Please visit http://127.0.0.1:8765/buy using your browser!", GameDriver.message(visit));
		GameDriver.answer(visit, "OK");
		GameDriver.waitFor("message closed", 5000, () -> !visit.isShowing());
	}
}
