package com.tallerix.game.rom;

import java.applet.AudioClip;
import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.Slot;

class ArcadeEndState implements Effect, IdResolver {
	PixelBuffer backdrop;
	AudioClip music;
	int chapter;
	int blinkCounter;
	int selectedIndex = 0;
	int missionResult;
	float posX, posY;
	float startX, startY;
	float targetX, targetY;
	float velocityX, velocityY;
	boolean arrived;
	int stepCount;
	int totalSteps;
	int saveAllowed;
	int bonusScore;

	private void drawButton(String a, int b, int c, boolean aa) {
		b += 16;

		if (aa) {
			MWrestler.instance.guiIconA.drawIcon(MWrestler.instance.backBuffer,
					1,
					b + (blinkCounter++ / 10 & 1),
					c + MWrestler.instance.guiForms[12].height
							/ 2 - MWrestler.instance.guiIconA.iconHeight / 2);
		}
		MWrestler.instance.fonts[3].drawString(
				MWrestler.instance.backBuffer,
				b + MWrestler.instance.guiIconA.iconWidth + 4,
				c + MWrestler.instance.guiForms[12].height
						/ 2 - MWrestler.instance.fonts[3].height
						/ 2, a);
	}

	private void drawResults(int number, int xx, int yy) {
		String e;
		Player f;

		xx += MWrestler.instance.guiForms[25].width / 2;

		f = MWrestler.instance.characters[number - 1];

		e = "PLAYER " + number;

		MWrestler.instance.fonts[0].drawString(
				MWrestler.instance.backBuffer,
				xx - MWrestler.instance.fonts[0].stringWidth(e)
						/ 2, yy, e);

		yy += MWrestler.instance.fonts[0].height;

		e = MWrestler.instance.characterNames[f.characterId];

		if (f.stats[6] > 0) {
			e = e + " L" + f.stats[6];
		}

		e = e + " " + MWrestler.instance.characterClasses[f.characterId];
		MWrestler.instance.fonts[1].drawString(
				MWrestler.instance.backBuffer,
				xx - MWrestler.instance.fonts[1].stringWidth(e)
						/ 2, yy, e);

		yy += MWrestler.instance.fonts[1].height;

		int cc = 1;
		if (missionResult == 1) {
			if (f.fighter.health < f.fighter.maxHealth) {
				e = "Mission Success!";
			} else {
				e = "Perfect Mission!";
			}
		}
		else {
			e = "Mission Failed!";
			cc = 5;
		}

		MWrestler.instance.fonts[cc].drawString(MWrestler.instance.backBuffer,
				xx - MWrestler.instance.fonts[1].stringWidth(e)
						/ 2, yy, e);

		yy += MWrestler.instance.fonts[cc].height + 7;

		e = "BATTLE RESULTS";

		MWrestler.instance.fonts[0].drawString(
				MWrestler.instance.backBuffer,
				xx - MWrestler.instance.fonts[1].stringWidth(e)
						/ 2, yy, e);

		yy += MWrestler.instance.fonts[1].height;

		e = "Kill Bonus: ";

		if (missionResult == 1) {
			if (f.fighter.kills.size() > 0) {
				e += f.fighter.kills.size() * 10 + " (" + f.fighter.kills.size() + " kills)";
			} else {
				e += "0";
			}
		} else {
			e += "0";
		}

		MWrestler.instance.fonts[1].drawString(
				MWrestler.instance.backBuffer,
				xx - MWrestler.instance.fonts[1].stringWidth(e)
						/ 2, yy, e);

		yy += MWrestler.instance.fonts[1].height;

		e = "Time Bonus: ";

		if (missionResult == 1) {
			if (f.fighter.battle.timeLeft > 0) {
				e += f.fighter.battle.timeLeft * 10 + " (" + f.fighter.battle.timeLeft + " secs)";
			} else {
				e += "0";
			}
		} else {
			e += "0";
		}

		MWrestler.instance.fonts[1].drawString(
				MWrestler.instance.backBuffer,
				xx - MWrestler.instance.fonts[1].stringWidth(e)
						/ 2, yy, e);

		yy += MWrestler.instance.fonts[1].height;

		yy += 7;

		e = "FINAL REPORT";

		MWrestler.instance.fonts[0].drawString(
				MWrestler.instance.backBuffer,
				xx - MWrestler.instance.fonts[1].stringWidth(e)
						/ 2, yy, e);

		yy += MWrestler.instance.fonts[0].height;

		if (!MWrestler.instance.saveLocked) {
			e = "Score: " + f.score;
			if (bonusScore > 0)
				e = e + " (+" + bonusScore + ")";
		} else {
			e = "Score: " + bonusScore;
		}

		MWrestler.instance.fonts[1].drawString(
				MWrestler.instance.backBuffer,
				xx - MWrestler.instance.fonts[1].stringWidth(e)
						/ 2, yy, e);

		yy += MWrestler.instance.fonts[1].height;
	}

	private void drawPanel(int a, int y, int c) {
		MWrestler.instance.guiIconA.drawIcon(MWrestler.instance.backBuffer,
				8, a, y);
		y += MWrestler.instance.guiIconA.iconHeight;

		for (int b = 0; b < c; b++) {
			MWrestler.instance.guiIconA.drawIcon(MWrestler.instance.backBuffer,
					9, a, y);
			y += MWrestler.instance.guiIconA.iconHeight;
		}

		MWrestler.instance.guiIconA.drawIcon(MWrestler.instance.backBuffer,
				10, a, y);
	}

	void drawScreen(int x, int y) {
		int xCenter = x + (MWrestler.instance.canvasWidth / 2 - MWrestler.instance.guiForms[25].width / 2);
		int yCenter = y + (MWrestler.instance.canvasHeight / 2 - MWrestler.instance.guiForms[25].height / 2);
		MWrestler.instance.guiForms[25].draw(
				MWrestler.instance.backBuffer, xCenter, yCenter);

		String a = "ARCADE ";

		if (!MWrestler.instance.saveLocked) {
			a = a + "CHAPTER";
		} else {
			a = a + "REPLAY";
		}

		a += " " + chapter;

		int b = MWrestler.instance.fonts[3].stringWidth(a);

		MWrestler.instance.fonts[3].drawString(
				MWrestler.instance.backBuffer,
				xCenter + (MWrestler.instance.guiForms[25].width / 2 - b / 2),
				yCenter + 14, a);

		a = "Retry";

		if (missionResult == 1) {
			if (!MWrestler.instance.saveLocked) {
				a = "Next";
			}
		}

		drawButton(a, xCenter, yCenter
				+ (MWrestler.instance.guiForms[25].height - 50),
				selectedIndex == 0);

		int offset = 128 + 16 + 8;

		drawButton("Quit", xCenter
				+ offset,
				yCenter
						+ (MWrestler.instance.guiForms[25].height - 50),
				selectedIndex == 1);

		yCenter += 56;

		drawResults(1, xCenter, yCenter);

		offset = 32;
		drawPanel(xCenter + offset, yCenter, 1);
		offset += 32;
		offset = MWrestler.instance.guiForms[25].width - offset;
		drawPanel(xCenter + offset, yCenter, 1);
	}

	// Sets up a constant acceleration that brings the panel to the target after totalSteps steps.
	private void setTrajectory(int a, int b, int c) {
		if (targetX == a && targetY == b)
			return;
		if (posX == a && posY == b)
			return;

		stepCount = 0;
		totalSteps = c;
		startX = posX;
		startY = posY;
		targetX = a;
		targetY = b;

		float dx = targetX - startX;
		float dy = targetY - startY;
		double angle = 0;

		if (dx == 0) {
			if (dy == 0)
				angle = 0;
			else if (dy > 0)
				angle = Math.PI / 2;
			else
				angle = Math.PI * 3 / 2;
		} else if (dy == 0) {
			if (dx > 0)
				angle = 0;
			else
				angle = Math.PI;
		} else {
			if (dx < 0)
				angle = Math.atan(dy / dx) + Math.PI;
			else if (dy < 0)
				angle = Math.atan(dy / dx) + Math.PI * 2;
			else
				angle = Math.atan(dy / dx);
		}

		float distance = GameApplet.distance(posX, posY,
				targetX, targetY);

		if (dx == 0)
			velocityX = 0;
		else
			velocityX = (float) (Math.cos(angle)
					* (2 * distance / Math.pow(totalSteps, 2)));

		if (dy == 0)
			velocityY = 0;
		else
			velocityY = (float) (Math.sin(angle)
					* (2 * distance / Math.pow(totalSteps, 2)));

		arrived = false;
	}

	public String getName() {
		return "EndArcade";
	}

	public int getSteps() {
		return 30;
	}

	public String getLabel() {
		return null;
	}

	public Effect getNext() {
		return new FocusLostScreen(null);
	}

	public void init() {
		backdrop = new PixelBuffer(MWrestler.instance.backBuffer);
		backdrop.scaleBrightness(0.75F);
		blinkCounter = 0;
		MWrestler.instance.stopMusic();
		MWrestler.instance.setMusic(null);
		MWrestler.instance.playAudioResource("movestone");
		targetX = posX = 0;
		targetY = posY = -MWrestler.instance.canvasHeight;
		setTrajectory(0, 0, 10);
		Player a = null;
		chapter = MWrestler.instance.chapter;
		saveAllowed = 0;
		bonusScore = 0;

		a = MWrestler.instance.characters[0];

		if (a.fighter == null)
			return;

		if (a.fighter.health > 0 && MWrestler.instance.gameStatus == 1) {
			missionResult = 1;
			music = MWrestler.instance.playAudioResource("005");
			if (!MWrestler.instance.saveLocked)
				saveAllowed = 1;
			if (!a.isActive())
				return;

			a.score = a.fighter.score;

			bonusScore = a.fighter.kills.size() * 10;
			if (a.fighter.battle.timeLeft >= 0)
				bonusScore += a.fighter.battle.timeLeft * 10;
			if (a.fighter.health == a.fighter.maxHealth)
				bonusScore += 100;
			a.score += bonusScore;

			if (missionResult == 1 && !MWrestler.instance.saveLocked) {
				MWrestler.instance.chapter += saveAllowed;
				if (MWrestler.instance.chapterCount != 99999)
					MWrestler.instance.chapterCount = MWrestler.instance.chapter;
			}
		} else {
			missionResult = -1;
			music = MWrestler.instance.playAudioResource("009");
		}
	}

	public void step() {
		MWrestler.instance.backBuffer.copyFrom(backdrop);

		drawScreen((int) posX, (int) posY);

		if (stepCount <= totalSteps) {
			posX = startX + (float) (0.5 * velocityX * Math.pow(stepCount, 2));
			posY = startY + (float) (0.5 * velocityY * Math.pow(stepCount, 2));

			stepCount++;
		} else if (!arrived) {
			posX = targetX;
			posY = targetY;
			arrived = true;
			MWrestler.instance.resetInput();
		}

		if (!arrived)
			return;

		if (MWrestler.instance.prevKeyCode == KeyEvent.VK_ESCAPE) {
			MWrestler.instance.pushScreen(new QuestionDialog(
					"Quit Arcade", "Are you sure?", "Yes", "No",
					this, "Quit Arcade Yes", null, null));
			MWrestler.instance.clearKeyState();
			return;
		}

		Slot a = MWrestler.instance.takeNextPress();

		if (a != null) {
			if (a.direction > 0) {
				selectedIndex++;

				if (selectedIndex > 1)
					selectedIndex = 0;

				MWrestler.instance.playAudioResource("click");
			} else if (a.direction < 0) {
				selectedIndex--;

				if (selectedIndex < 0)
					selectedIndex = 1;

				MWrestler.instance.playAudioResource("click");
			} else if (a.isConfirm()) {
				MWrestler.instance.playAudioResource("gling");
				int b = 0;

				if (selectedIndex == 0) {
					MWrestler.instance.saveProgress("arcade", false);

					IniFile c = MWrestler.instance
							.loadIni("arcade");
					b = GameApplet.parseInt(GameApplet.splitTokens(c
							.getValue("Chapters", MWrestler.instance.chapter + ""), "|")[1]);

					String a2 = "Script:" + b;

					if (saveAllowed == 1)
						MWrestler.instance.showScreen(new ChapterScreen("arcade",
								"Chapters", "sc-cliff-1a", MWrestler.instance.chapter - 1));
					else
						MWrestler.instance.showScreen(new ScriptScene("arcade", b));
				} else if (selectedIndex == 1) {
					if (saveAllowed > 0 && !MWrestler.instance.saveLocked)
						MWrestler.instance.pushScreen(new QuestionDialog(
								"Save Arcade", "Save chapter before quitting?",
								"Yes", "No", this, "Save Arcade Yes",
								"Quit Arcade Yes", null));
					else
						MWrestler.instance.pushScreen(new QuestionDialog(
								"Quit Arcade", "Are you sure?", "Yes",
								"No", this, "Quit Arcade Yes", null,
								null));
				}

				MWrestler.instance.resetInput();
			}
		}
	}

	public void reset() {
		if (music != null)
			MWrestler.instance.stopClip(music);
		backdrop = null;
	}

	public int lookupId(String a) {
		if (a.equals("Quit Arcade Yes")) {
			MWrestler.instance.frameCount = 0;
			MWrestler.instance.stopMusic();
			MWrestler.instance.showScreen(new MenuScreen());
		} else if (a.equals("Save Arcade Yes")) {
			MWrestler.instance.saveProgress("arcade", false);
			MWrestler.instance.frameCount = 0;
			MWrestler.instance.stopMusic();
			MWrestler.instance.showScreen(new MenuScreen());
		}

		return 1;
	}
}
