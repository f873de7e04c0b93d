/*
 * Shows the arcade end-of-chapter results panel, which slides down from above the screen over a
 * dimmed copy of the last frame. init decides success or failure from player one's fighter, works
 * out the score bonus and, on a win outside replay, advances the chapter. step then animates the
 * slide, and it accepts input for the Retry/Next and Quit buttons only after the panel arrives.
 * Dialog answers come back through handleCommand, which returns to the main menu, and reset stops
 * the result music.
 */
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
	/**
	 * 0 selects the Retry/Next button and 1 selects Quit.
	 */
	int selectedIndex = 0;
	/**
	 * Set to 1 for a won mission and -1 for a lost one; it keeps its previous value when player
	 * one has no fighter.
	 */
	int missionResult;
	float posX, posY;
	float startX, startY;
	float targetX, targetY;
	float velocityX, velocityY;
	boolean arrived;
	int stepCount;
	int totalSteps;
	/**
	 * Set to 1 when a won chapter may be saved and advanced, otherwise 0; init adds it directly to
	 * GameState.chapter.
	 */
	int saveAllowed;
	int bonusScore;

	/**
	 * The selection icon moves one pixel right for ten draws and back for ten, driven by
	 * blinkCounter, and is centred on a button of guiForms[12]'s height.
	 */
	private void drawButton(String label, int x, int y, boolean selected) {
		x += 16;

		if (selected) {
			GameState.guiIconA.drawFrameClipped(GameState.backBuffer,
					1,
					x + (blinkCounter++ / 10 & 1),
					y + GameState.guiForms[12].height
							/ 2 - GameState.guiIconA.maxY / 2);
		}
		GameState.fonts[3].drawTextClipped(
				GameState.backBuffer,
				x + GameState.guiIconA.maxX + 4,
				y + GameState.guiForms[12].height
						/ 2 - GameState.fonts[3].charHeight
						/ 2, label);
	}

	/**
	 * Stacks player number's summary downward around the panel's middle column. Kill and time
	 * bonuses appear only for a won mission, and when saves are locked the score line shows only
	 * the bonus.
	 */
	private void drawResults(int number, int x, int y) {
		String text;
		MenuState player;

		x += GameState.guiForms[25].width / 2;

		player = GameState.characters[number - 1];

		text = "PLAYER " + number;

		GameState.fonts[0].drawTextClipped(
				GameState.backBuffer,
				x - GameState.fonts[0].measure(text)
						/ 2, y, text);

		y += GameState.fonts[0].charHeight;

		text = GameState.characterNames[player.kind];

		if (player.items[6] > 0) {
			text = text + " L" + player.items[6];
		}

		text = text + " " + GameState.characterClasses[player.kind];
		GameState.fonts[1].drawTextClipped(
				GameState.backBuffer,
				x - GameState.fonts[1].measure(text)
						/ 2, y, text);

		y += GameState.fonts[1].charHeight;

		int font = 1;
		if (missionResult == 1) {
			if (player.fighter.health < player.fighter.maxHealth) {
				text = "Mission Success!";
			} else {
				text = "Perfect Mission!";
			}
		}
		else {
			text = "Mission Failed!";
			font = 5;
		}

		GameState.fonts[font].drawTextClipped(GameState.backBuffer,
				x - GameState.fonts[1].measure(text)
						/ 2, y, text);

		y += GameState.fonts[font].charHeight + 7;

		text = "BATTLE RESULTS";

		GameState.fonts[0].drawTextClipped(
				GameState.backBuffer,
				x - GameState.fonts[1].measure(text)
						/ 2, y, text);

		y += GameState.fonts[1].charHeight;

		text = "Kill Bonus: ";

		if (missionResult == 1) {
			if (player.fighter.victims.size() > 0) {
				text += player.fighter.victims.size() * 10 + " (" + player.fighter.victims.size() + " kills)";
			} else {
				text += "0";
			}
		} else {
			text += "0";
		}

		GameState.fonts[1].drawTextClipped(
				GameState.backBuffer,
				x - GameState.fonts[1].measure(text)
						/ 2, y, text);

		y += GameState.fonts[1].charHeight;

		text = "Time Bonus: ";

		if (missionResult == 1) {
			if (player.fighter.stage.timerValue > 0) {
				text += player.fighter.stage.timerValue * 10 + " (" + player.fighter.stage.timerValue + " secs)";
			} else {
				text += "0";
			}
		} else {
			text += "0";
		}

		GameState.fonts[1].drawTextClipped(
				GameState.backBuffer,
				x - GameState.fonts[1].measure(text)
						/ 2, y, text);

		y += GameState.fonts[1].charHeight;

		y += 7;

		text = "FINAL REPORT";

		GameState.fonts[0].drawTextClipped(
				GameState.backBuffer,
				x - GameState.fonts[1].measure(text)
						/ 2, y, text);

		y += GameState.fonts[0].charHeight;

		if (!GameState.saveLocked) {
			text = "Score: " + player.score;
			if (bonusScore > 0)
				text = text + " (+" + bonusScore + ")";
		} else {
			text = "Score: " + bonusScore;
		}

		GameState.fonts[1].drawTextClipped(
				GameState.backBuffer,
				x - GameState.fonts[1].measure(text)
						/ 2, y, text);

		y += GameState.fonts[1].charHeight;
	}

	/**
	 * Builds a vertical strip from a top frame (8), rows of a middle frame (9) and a bottom frame
	 * (10), each placed one icon height lower than the last.
	 */
	private void drawPanel(int x, int y, int rows) {
		GameState.guiIconA.drawFrameClipped(GameState.backBuffer,
				8, x, y);
		y += GameState.guiIconA.maxY;

		for (int i = 0; i < rows; i++) {
			GameState.guiIconA.drawFrameClipped(GameState.backBuffer,
					9, x, y);
			y += GameState.guiIconA.maxY;
		}

		GameState.guiIconA.drawFrameClipped(GameState.backBuffer,
				10, x, y);
	}

	/**
	 * x and y are the slide offset added to a canvas-centred position, so init's start offset of
	 * minus the canvas height puts the panel fully above view.
	 */
	void drawScreen(int x, int y) {
		int panelX = x + (GameState.canvasWidth / 2 - GameState.guiForms[25].width / 2);
		int panelY = y + (GameState.canvasHeight / 2 - GameState.guiForms[25].height / 2);
		GameState.guiForms[25].drawRunsClipped(
				GameState.backBuffer, panelX, panelY);

		String text = "ARCADE ";

		if (!GameState.saveLocked) {
			text = text + "CHAPTER";
		} else {
			text = text + "REPLAY";
		}

		text += " " + chapter;

		int titleWidth = GameState.fonts[3].measure(text);

		GameState.fonts[3].drawTextClipped(
				GameState.backBuffer,
				panelX + (GameState.guiForms[25].width / 2 - titleWidth / 2),
				panelY + 14, text);

		text = "Retry";

		if (missionResult == 1) {
			if (!GameState.saveLocked) {
				text = "Next";
			}
		}

		drawButton(text, panelX, panelY
				+ (GameState.guiForms[25].height - 50),
				selectedIndex == 0);

		int offset = 128 + 16 + 8;

		drawButton("Quit", panelX
				+ offset,
				panelY
						+ (GameState.guiForms[25].height - 50),
				selectedIndex == 1);

		panelY += 56;

		drawResults(1, panelX, panelY);

		// One strip is placed 32 pixels in from the left edge and the other 64 pixels before the
		// right edge.
		offset = 32;
		drawPanel(panelX + offset, panelY, 1);
		offset += 32;
		offset = GameState.guiForms[25].width - offset;
		drawPanel(panelX + offset, panelY, 1);
	}

	// Sets up a constant acceleration that brings the panel to the target after totalSteps steps.
	private void setTrajectory(int x, int y, int steps) {
		// Returns early when this target is already set or the panel already sits there.
		if (targetX == x && targetY == y)
			return;
		if (posX == x && posY == y)
			return;

		stepCount = 0;
		totalSteps = steps;
		startX = posX;
		startY = posY;
		targetX = x;
		targetY = y;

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
			// atan only covers angles from minus to plus half PI, so PI is added when dx is
			// negative and 2 PI when only dy is negative, which keeps the angle between 0 and 2
			// PI.
			if (dx < 0)
				angle = Math.atan(dy / dx) + Math.PI;
			else if (dy < 0)
				angle = Math.atan(dy / dx) + Math.PI * 2;
			else
				angle = Math.atan(dy / dx);
		}

		float distance = GameApplet.distance(posX, posY,
				targetX, targetY);

		// The acceleration is 2d/n², so 0.5·a·n² equals d after n steps. For a canvas height of
		// 480 over 10 steps, the y acceleration is 9.6 and the position is -480 + 4.8·k².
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

	public int getFps() {
		return 30;
	}

	public String getResources() {
		return null;
	}

	public Effect getPauseScreen() {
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
		MenuState player = null;
		chapter = GameState.chapter;
		saveAllowed = 0;
		bonusScore = 0;

		player = GameState.characters[0];

		if (player.fighter == null)
			return;

		if (player.fighter.health > 0 && GameState.gameStatus == 1) {
			missionResult = 1;
			music = GameState.playAudioResource("005");
			if (!GameState.saveLocked)
				saveAllowed = 1;
			if (!player.active)
				return;

			player.score = player.fighter.score;

			// The bonus is 10 per kill, plus 10 per remaining timer second, plus 100 for full
			// health; 3 kills, 20 seconds and full health give 30 + 200 + 100 = 330.
			bonusScore = player.fighter.victims.size() * 10;
			if (player.fighter.stage.timerValue >= 0)
				bonusScore += player.fighter.stage.timerValue * 10;
			if (player.fighter.health == player.fighter.maxHealth)
				bonusScore += 100;
			player.score += bonusScore;

			// chapterCount follows the advanced chapter unless it holds 99999.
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

		// stepCount runs from 0 through totalSteps inclusive, so the last computed position
		// already equals the target. The next frame snaps to it exactly, marks arrival and clears
		// input held during the slide.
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

		Slot press = GameState.takeNextPress();

		if (press != null) {
			if (press.xAxis > 0) {
				selectedIndex++;

				if (selectedIndex > 1)
					selectedIndex = 0;

				GameState.playAudioResource("click");
			} else if (press.xAxis < 0) {
				selectedIndex--;

				if (selectedIndex < 0)
					selectedIndex = 1;

				GameState.playAudioResource("click");
			} else if (press.hasAnyFlag()) {
				GameState.playAudioResource("gling");
				int scriptId = 0;

				if (selectedIndex == 0) {
					// Saves progress first, then splits the chapter's entry in the arcade ini on
					// '|' and parses its second field as the script id.
					GameState.saveProgress("arcade", false);

					IniFile ini = GameState
							.loadIni("arcade");
					scriptId = GameApplet.parseInt(GameApplet.splitTokens(ini
							.getValue("Chapters", GameState.chapter + ""), "|")[1]);

					String scriptLabel = "Script:" + scriptId;

					// After a savable win this opens the chapter screen with GameState.chapter -
					// 1, the chapter having been advanced in init; otherwise it replays the
					// chapter's script.
					if (saveAllowed == 1)
						GameState.showScreen(new ChapterScreen("arcade",
								"Chapters", "sc-cliff-1a", GameState.chapter - 1));
					else
						GameState.showScreen(new ScriptScene("arcade", scriptId));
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

	/**
	 * Both known commands stop the music and return to the main menu, and the save variant saves
	 * first; any option returns 1.
	 */
	public int handleCommand(String option) {
		if (option.equals("Quit Arcade Yes")) {
			GameState.attractStep = 0;
			GameState.stopMusic();
			GameState.showScreen(new MainMenu());
		} else if (option.equals("Save Arcade Yes")) {
			GameState.saveProgress("arcade", false);
			GameState.attractStep = 0;
			GameState.stopMusic();
			GameState.showScreen(new MainMenu());
		}

		return 1;
	}
}
