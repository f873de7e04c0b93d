/*
 * Shows a full-screen nag image with Later and Get It buttons and fades it in from black. Later or
 * Escape triggers dismiss, which pushes a fade-to-black effect, and the next step pops this
 * screen. Get It opens the buy page directly in run mode 1. In any other mode it shows a message,
 * opens the page in a named window and then calls fatalError.
 */
package com.tallerix.game.rom;

import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.HueGradient;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.Slot;

public class NagScreen implements Effect {
	PixelSprite nagImage;
	int fadeOffset;
	int nagIndex;
	int blinkCounter;
	int selected;
	boolean dismissed;

	public NagScreen(int index) {
		nagIndex = index;
		dismissed = false;
		selected = 0;
	}

	public String getName() {
		return "Nag";
	}

	public int getFps() {
		return 20;
	}

	public String getResources() {
		return "image.block.nag-" + nagIndex;
	}

	public Effect getPauseScreen() {
		return null;
	}

	public void init() {
		// The screen starts fully darkened and step lifts the shift by 32 per frame: -255, -223,
		// and so on. The ninth value, +1, is clamped to 0, so eight frames are darkened.
		fadeOffset = -255;

		nagImage = (PixelSprite) GameState.getStoredValue("image.block.nag-" + nagIndex);
		blinkCounter = 0;
	}

	public void step() {
		// dismiss has already pushed the fade, so the screen removes itself here instead of
		// drawing again.
		if (dismissed) {
			GameState.popScreen();
			return;
		}

		nagImage.blit(GameState.backBuffer, 0, 0);

		int x = 232;
		int y = 330;

		GameState.guiForms[12].drawRunsClipped(
				GameState.backBuffer, x, y);

		// Both buttons share blinkCounter, but only the selected one draws the icon, which shifts
		// one pixel every ten frames.
		if (selected == 0)
			GameState.guiIconA.drawFrame(GameState.backBuffer,
					1,
					x + 7 + (blinkCounter++ / 10 & 1), y + 1);

		GameState.fonts[3].drawTextClipped(GameState.backBuffer, x + 8
				+ 6 + GameState.guiIconA.frames[1].width
				- 5, y + 4, "Later");

		x = x
				+ (GameState.guiForms[12].width + 8);

		GameState.guiForms[26].drawRunsClipped(
				GameState.backBuffer, x, y);

		if (selected == 1)
			GameState.guiIconA.drawFrame(GameState.backBuffer,
					1,
					x + 7 + (blinkCounter++ / 10 & 1), y + 1);

		GameState.fonts[3].drawTextClipped(GameState.backBuffer, x + 8
				+ 6 + GameState.guiIconA.frames[1].width - 5, y + 4, "Get It");

		if (fadeOffset < 0) {
			GameState.backBuffer.shiftColors(fadeOffset, fadeOffset, fadeOffset);
			fadeOffset += 32;

			if (fadeOffset > 0)
				fadeOffset = 0;
		}

		if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
			dismiss();
			GameState.clearKeyState();
			return;
		}

		Slot slot = GameState.takeNextPress();

		if (slot != null) {
			if (slot.xAxis > 0) {
				selected++;

				if (selected > 1)
					selected = 0;

				GameState.playAudioResource("click");
			} else if (slot.xAxis < 0) {
				selected--;

				if (selected < 0)
					selected = 1;

				GameState.playAudioResource("click");
			} else if (slot.hasAnyFlag()) {
				if (selected == 0) {
					dismiss();
				} else if (selected == 1) {
					GameState.playAudioResource("gling");

					if (GameState.runMode == 1) {
						GameState.openPage(GameState.getParam("url-buy"));
					} else {
						GameState.pushScreen(new MessageDialog("Get Full Game",
								"Opening your web browser ...", 45, 0));
						GameState.openPageIn(GameState.buildRegistrationInfo(GameState
								.getParam("url-buy")), "mwbuy");
						GameState.fatalError("Nag: Buy It");
					}
				}

				GameState.resetInput();
			}
		}
	}

	public void reset() {
		nagImage = null;
	}

	private void dismiss() {
		fadeOffset = -255;
		dismissed = true;
		GameState.playAudioResource("gling");
		GameState.pushScreen(new HueGradient(20, 0, 0, 0, -255,
				-255, -255, null));
		GameState.resetInput();
	}
}
