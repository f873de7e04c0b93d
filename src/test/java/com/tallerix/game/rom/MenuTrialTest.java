/*
 * Checks that the trial's corner notch reaches the back buffer. It also checks that F12 shows the
 * buy address, tagged with this installation's id, and that OK brings back the trial dialog with
 * continue enabled.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.event.KeyEvent;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Test;

import com.tallerix.engine.GameApplet;

public class MenuTrialTest {
	@Test
	public void trialDrawsTheCornerNotchAndF12OpensTheBuyPage() throws Exception {
		// Runs only where no browser can open the page, since BrowserLauncher then throws and the
		// address is shown in a dialog instead.
		Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		GameDriver.toMainMenu();
		int notch = ImageIO.read(GameState.class.getResource("/resource/images/nag-notch.gif")).getRGB(8, 8) & 0xFFFFFF;
		// Row-major index of the pixel 56 from the right and bottom edges; on a 640 by 480 canvas
		// it would be 424*640+584 = 271944.
		int corner = (GameState.canvasHeight - 56) * GameState.canvasWidth + GameState.canvasWidth - 56;
		GameDriver.waitFor("notch drawn", 5000, () -> (GameApplet.backBuffer.pixels[corner] & 0xFFFFFF) == notch);

		UpgradeWindow window = GameDriver.upgradeWindow();
		GameDriver.press(KeyEvent.VK_F12);
		Dialog buy = GameDriver.dialog("Open Browser");
		String installation = GameDriver.prefs().get("installation", null);
		assertTrue(GameDriver.message(buy).startsWith("Please visit http://127.0.0.1:8765/buy"));
		assertTrue(GameDriver.message(buy).contains("installation=" + installation));
		GameDriver.answer(buy, "OK");
		GameDriver.waitFor("trial dialog back", 10000, () -> window.continueButton.isEnabled());
	}
}
