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
			GameState.guiIconA.drawFrameScaled(GameState.backBuffer,
					1,
					b + (blinkCounter++ / 10 & 1),
					c + GameState.guiForms[12].height
							/ 2 - GameState.guiIconA.maxY / 2);
		}
		GameState.fonts[3].drawTextBottom(
				GameState.backBuffer,
				b + GameState.guiIconA.maxX + 4,
				c + GameState.guiForms[12].height
						/ 2 - GameState.fonts[3].charHeight
						/ 2, a);
	}

	private void drawResults(int number, int xx, int yy) {
		String e;
		MenuState f;

		xx += GameState.guiForms[25].width / 2;

		f = GameState.characters[number - 1];

		e = "PLAYER " + number;

		GameState.fonts[0].drawTextBottom(
				GameState.backBuffer,
				xx - GameState.fonts[0].measure(e)
						/ 2, yy, e);

		yy += GameState.fonts[0].charHeight;

		e = GameState.characterNames[f.kind];

		if (f.items[6] > 0) {
			e = e + " L" + f.items[6];
		}

		e = e + " " + GameState.characterClasses[f.kind];
		GameState.fonts[1].drawTextBottom(
				GameState.backBuffer,
				xx - GameState.fonts[1].measure(e)
						/ 2, yy, e);

		yy += GameState.fonts[1].charHeight;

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

		GameState.fonts[cc].drawTextBottom(GameState.backBuffer,
				xx - GameState.fonts[1].measure(e)
						/ 2, yy, e);

		yy += GameState.fonts[cc].charHeight + 7;

		e = "BATTLE RESULTS";

		GameState.fonts[0].drawTextBottom(
				GameState.backBuffer,
				xx - GameState.fonts[1].measure(e)
						/ 2, yy, e);

		yy += GameState.fonts[1].charHeight;

		e = "Kill Bonus: ";

		if (missionResult == 1) {
			if (f.fighter.victims.size() > 0) {
				e += f.fighter.victims.size() * 10 + " (" + f.fighter.victims.size() + " kills)";
			} else {
				e += "0";
			}
		} else {
			e += "0";
		}

		GameState.fonts[1].drawTextBottom(
				GameState.backBuffer,
				xx - GameState.fonts[1].measure(e)
						/ 2, yy, e);

		yy += GameState.fonts[1].charHeight;

		e = "Time Bonus: ";

		if (missionResult == 1) {
			if (f.fighter.stage.timerValue > 0) {
				e += f.fighter.stage.timerValue * 10 + " (" + f.fighter.stage.timerValue + " secs)";
			} else {
				e += "0";
			}
		} else {
			e += "0";
		}

		GameState.fonts[1].drawTextBottom(
				GameState.backBuffer,
				xx - GameState.fonts[1].measure(e)
						/ 2, yy, e);

		yy += GameState.fonts[1].charHeight;

		yy += 7;

		e = "FINAL REPORT";

		GameState.fonts[0].drawTextBottom(
				GameState.backBuffer,
				xx - GameState.fonts[1].measure(e)
						/ 2, yy, e);

		yy += GameState.fonts[0].charHeight;

		if (!GameState.saveLocked) {
			e = "Score: " + f.score;
			if (bonusScore > 0)
				e = e + " (+" + bonusScore + ")";
		} else {
			e = "Score: " + bonusScore;
		}

		GameState.fonts[1].drawTextBottom(
				GameState.backBuffer,
				xx - GameState.fonts[1].measure(e)
						/ 2, yy, e);

		yy += GameState.fonts[1].charHeight;
	}

	private void drawPanel(int a, int y, int c) {
		GameState.guiIconA.drawFrameScaled(GameState.backBuffer,
				8, a, y);
		y += GameState.guiIconA.maxY;

		for (int b = 0; b < c; b++) {
			GameState.guiIconA.drawFrameScaled(GameState.backBuffer,
					9, a, y);
			y += GameState.guiIconA.maxY;
		}

		GameState.guiIconA.drawFrameScaled(GameState.backBuffer,
				10, a, y);
	}

	void drawScreen(int x, int y) {
		int xCenter = x + (GameState.canvasWidth / 2 - GameState.guiForms[25].width / 2);
		int yCenter = y + (GameState.canvasHeight / 2 - GameState.guiForms[25].height / 2);
		GameState.guiForms[25].drawRunsClipped(
				GameState.backBuffer, xCenter, yCenter);

		String a = "ARCADE ";

		if (!GameState.saveLocked) {
			a = a + "CHAPTER";
		} else {
			a = a + "REPLAY";
		}

		a += " " + chapter;

		int b = GameState.fonts[3].measure(a);

		GameState.fonts[3].drawTextBottom(
				GameState.backBuffer,
				xCenter + (GameState.guiForms[25].width / 2 - b / 2),
				yCenter + 14, a);

		a = "Retry";

		if (missionResult == 1) {
			if (!GameState.saveLocked) {
				a = "Next";
			}
		}

		drawButton(a, xCenter, yCenter
				+ (GameState.guiForms[25].height - 50),
				selectedIndex == 0);

		int offset = 128 + 16 + 8;

		drawButton("Quit", xCenter
				+ offset,
				yCenter
						+ (GameState.guiForms[25].height - 50),
				selectedIndex == 1);

		yCenter += 56;

		drawResults(1, xCenter, yCenter);

		offset = 32;
		drawPanel(xCenter + offset, yCenter, 1);
		offset += 32;
		offset = GameState.guiForms[25].width - offset;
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
		backdrop = new PixelBuffer(GameState.backBuffer);
		backdrop.scaleBrightness(0.75F);
		blinkCounter = 0;
		GameState.stopMusic();
		GameState.setMusic(null);
		GameState.playAudioResource("movestone");
		targetX = posX = 0;
		targetY = posY = -GameState.canvasHeight;
		setTrajectory(0, 0, 10);
		MenuState a = null;
		chapter = GameState.chapter;
		saveAllowed = 0;
		bonusScore = 0;

		a = GameState.characters[0];

		if (a.fighter == null)
			return;

		if (a.fighter.health > 0 && GameState.gameStatus == 1) {
			missionResult = 1;
			music = GameState.playAudioResource("005");
			if (!GameState.saveLocked)
				saveAllowed = 1;
			if (!a.active)
				return;

			a.score = a.fighter.score;

			bonusScore = a.fighter.victims.size() * 10;
			if (a.fighter.stage.timerValue >= 0)
				bonusScore += a.fighter.stage.timerValue * 10;
			if (a.fighter.health == a.fighter.maxHealth)
				bonusScore += 100;
			a.score += bonusScore;

			if (missionResult == 1 && !GameState.saveLocked) {
				GameState.chapter += saveAllowed;
				if (GameState.chapterCount != 99999)
					GameState.chapterCount = GameState.chapter;
			}
		} else {
			missionResult = -1;
			music = GameState.playAudioResource("009");
		}
	}

	public void step() {
		GameState.backBuffer.copyFrom(backdrop);

		drawScreen((int) posX, (int) posY);

		if (stepCount <= totalSteps) {
			posX = startX + (float) (0.5 * velocityX * Math.pow(stepCount, 2));
			posY = startY + (float) (0.5 * velocityY * Math.pow(stepCount, 2));

			stepCount++;
		} else if (!arrived) {
			posX = targetX;
			posY = targetY;
			arrived = true;
			GameState.resetInput();
		}

		if (!arrived)
			return;

		if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE) {
			GameState.pushScreen(new QuestionDialog(
					"Quit Arcade", "Are you sure?", "Yes", "No",
					this, "Quit Arcade Yes", null, null));
			GameState.clearKeyState();
			return;
		}

		Slot a = GameState.takeNextPress();

		if (a != null) {
			if (a.progress > 0) {
				selectedIndex++;

				if (selectedIndex > 1)
					selectedIndex = 0;

				GameState.playAudioResource("click");
			} else if (a.progress < 0) {
				selectedIndex--;

				if (selectedIndex < 0)
					selectedIndex = 1;

				GameState.playAudioResource("click");
			} else if (a.hasAnyFlag()) {
				GameState.playAudioResource("gling");
				int b = 0;

				if (selectedIndex == 0) {
					GameState.saveProgress("arcade", false);

					IniFile c = GameState
							.loadIni("arcade");
					b = GameApplet.parseInt(GameApplet.splitTokens(c
							.getValue("Chapters", GameState.chapter + ""), "|")[1]);

					String a2 = "Script:" + b;

					if (saveAllowed == 1)
						GameState.showScreen(new ChapterScreen("arcade",
								"Chapters", "sc-cliff-1a", GameState.chapter - 1));
					else
						GameState.showScreen(new ScriptScene("arcade", b));
				} else if (selectedIndex == 1) {
					if (saveAllowed > 0 && !GameState.saveLocked)
						GameState.pushScreen(new QuestionDialog(
								"Save Arcade", "Save chapter before quitting?",
								"Yes", "No", this, "Save Arcade Yes",
								"Quit Arcade Yes", null));
					else
						GameState.pushScreen(new QuestionDialog(
								"Quit Arcade", "Are you sure?", "Yes",
								"No", this, "Quit Arcade Yes", null,
								null));
				}

				GameState.resetInput();
			}
		}
	}

	public void reset() {
		if (music != null)
			GameState.stopClip(music);
		backdrop = null;
	}

	public int lookupId(String a) {
		if (a.equals("Quit Arcade Yes")) {
			GameState.attractStep = 0;
			GameState.stopMusic();
			GameState.showScreen(new MainMenu());
		} else if (a.equals("Save Arcade Yes")) {
			GameState.saveProgress("arcade", false);
			GameState.attractStep = 0;
			GameState.stopMusic();
			GameState.showScreen(new MainMenu());
		}

		return 1;
	}
}
