/*
 * Presses upgrade twice. With empty fields it asks the user to buy a code, and answering No shows
 * a wait message. With details filled in, a made-up code is reported invalid and no reg-code is
 * stored.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.Dialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartRegisterTest {
	@Test
	public void placeholdersAskToBuyAndMadeUpCodeIsInvalid() throws Exception {
		GameDriver.freshPrefs();
		GameDriver.start();
		UpgradeWindow window = GameDriver.upgradeWindow();
		GameDriver.click(window.upgradeButton);
		Dialog question = GameDriver.dialog("Upgrade Now ...");
		assertTrue(GameDriver.message(question).contains("You must buy an upgrade code from the web!"));
		GameDriver.answer(question, "No");
		Dialog later = GameDriver.dialog("Upgrade Error ...");
		assertTrue(GameDriver.message(later).contains("take a few minutes"));
		GameDriver.answer(later, "OK");
		GameDriver.waitFor("dialog closed", 5000, () -> !later.isShowing());
		// The fields are Swing components, so they are filled on the event thread; invokeAndWait
		// ensures they hold the text before the click.
		SwingUtilities.invokeAndWait(() -> {
			window.nameField.setText("John Smith");
			window.emailField.setText("john@example.com");
			window.codeField.setText("0123456789");
		});
		GameDriver.click(window.upgradeButton);
		Dialog invalid = GameDriver.dialog("Upgrade Error ...");
		assertTrue(GameDriver.message(invalid).contains("Your upgrade information is invalid."));
		GameDriver.answer(invalid, "OK");
		assertNull(GameDriver.prefs().get("reg-code", null));
	}
}
