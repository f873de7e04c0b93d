package com.tallerix.game.rom;

import com.tallerix.engine.Effect;
import com.tallerix.engine.HueGradient;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.Slot;

public class NagScreen implements Effect {
	PixelSprite nagImage;
	int slideOffset;
	int nagIndex;
	int blinkCounter;
	int selected;
	boolean dismissed;

	public NagScreen(int cnt) {
		nagIndex = cnt;
		dismissed = false;
		selected = 0;
	}

	public String getName() {
		return "Nag";
	}

	public int getSteps() {
		return 20;
	}

	public String getLabel() {
		return "image.block.nag-" + nagIndex;
	}

	public Effect getNext() {
		return null;
	}

	public void init() {
		slideOffset = -255;

		nagImage = (PixelSprite) MWrestler.instance.getStoredValue("image.block.nag-" + nagIndex);
		blinkCounter = 0;
	}

	public void step() {
		if (dismissed) {
			MWrestler.instance.popScreen();
			return;
		}

		nagImage.blit(MWrestler.instance.backBuffer, 0, 0);

		int x = 232;
		int y = 330;

		MWrestler.instance.guiForms[12].draw(
				MWrestler.instance.backBuffer, x, y);

		if (selected == 0)
			MWrestler.instance.guiIconA.drawSprite(MWrestler.instance.backBuffer,
					1,
					x + 7 + (blinkCounter++ / 10 & 1), y + 1);

		MWrestler.instance.fonts[3].drawString(MWrestler.instance.backBuffer, x + 8
				+ 6 + MWrestler.instance.guiIconA.icons[1].width
				- 5, y + 4, "Later");

		x = x
				+ (MWrestler.instance.guiForms[12].width + 8);

		MWrestler.instance.guiForms[26].draw(
				MWrestler.instance.backBuffer, x, y);

		if (selected == 1)
			MWrestler.instance.guiIconA.drawSprite(MWrestler.instance.backBuffer,
					1,
					x + 7 + (blinkCounter++ / 10 & 1), y + 1);

		MWrestler.instance.fonts[3].drawString(MWrestler.instance.backBuffer, x + 8
				+ 6 + MWrestler.instance.guiIconA.icons[1].width - 5, y + 4, "Get It");

		if (slideOffset < 0) {
			MWrestler.instance.backBuffer.shiftColors(slideOffset, slideOffset, slideOffset);
			slideOffset += 32;

			if (slideOffset > 0)
				slideOffset = 0;
		}

		if (MWrestler.instance.prevKeyCode == 27) {
			dismiss();
			MWrestler.instance.clearKeyState();
			return;
		}

		Slot slot = MWrestler.instance.takeNextPress();

		if (slot != null) {
			if (slot.direction > 0) {
				selected++;

				if (selected > 1)
					selected = 0;

				MWrestler.instance.playAudioResource("click");
			} else if (slot.direction < 0) {
				selected--;

				if (selected < 0)
					selected = 1;

				MWrestler.instance.playAudioResource("click");
			} else if (slot.isConfirm()) {
				if (selected == 0) {
					dismiss();
				} else if (selected == 1) {
					MWrestler.instance.playAudioResource("gling");

					if (MWrestler.instance.runMode == 1) {
						MWrestler.instance.openPage(MWrestler.instance.getParam("url-buy"));
					} else {
						MWrestler.instance.pushScreen(new MessagePopup("Get Full Game",
								"Opening your web browser ...", 45, 0));
						MWrestler.instance.openPageIn(MWrestler.instance.buildRegistrationInfo(MWrestler.instance
								.getParam("url-buy")), "mwbuy");
						MWrestler.instance.fatalError("Nag: Buy It");
					}
				}

				MWrestler.instance.resetInput();
			}
		}
	}

	public void reset() {
		nagImage = null;
	}

	private void dismiss() {
		slideOffset = -255;
		dismissed = true;
		MWrestler.instance.playAudioResource("gling");
		MWrestler.instance.pushScreen(new HueGradient(20, 0, 0, 0, -255,
				-255, -255, null));
		MWrestler.instance.resetInput();
	}
}
