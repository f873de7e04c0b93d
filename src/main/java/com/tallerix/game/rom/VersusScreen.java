/*
 * Shows the results panel after a two-player versus round and lets the players play again, pick
 * new characters or quit. init builds a dimmed backdrop from the current back buffer, starts the
 * end tune, advances GameState.chapter, settles each player's wins, losses and score, and starts
 * the panel sliding down from above. Each step redraws the backdrop and panel and advances the
 * slide. Only after arrival does it read Escape or a menu press. Quit confirmations come back
 * through handleCommand from a QuestionDialog that is given this object.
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

class VersusScreen implements Effect, IdResolver
{
	/**
	 * Built from the back buffer in init and dimmed to 75% brightness; step copies it under the
	 * panel each frame.
	 */
	PixelBuffer backdrop;
	AudioClip music;
	/**
	 * choice is the highlighted option: 0 Again, 1 Choose, 2 Quit.
	 */
	int choice = 0, blinkTimer;
	/**
	 * Index of the player recorded as winner in init, or -1 when no player's fighter is alive.
	 */
	int winnerIndex;
	float panelX, panelY;
	float startX, startY; ///Starting position of the object
	float velocityX, velocityY; ///Velocity of the object
	float targetX, targetY;
	boolean arrived;
	int frame; ///Current frame this moving object is in
	int duration; ///Duration this moving object will execute for, frame based
	/**
	 * Points each player earned this round, indexed like GameState.characters; zero for losers and
	 * for players without a fighter.
	 */
	int[] roundScores;

	/**
	 * Draws a caption 10 pixels in from x, vertically centred on the height of form 12, with the
	 * blinking cursor icon in front when selected. The caption is always placed after the icon's
	 * width, so options don't shift as the cursor moves between them.
	 */
	private void drawOption(String caption, int x, int y, boolean selected)
	{
		x += 10;

		if (selected) 
		{GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 1, x+(blinkTimer++/10&1), y+GameState.guiForms[12].height/2-GameState.guiIconA.maxY/2);}

		GameState.fonts[3].drawTextClipped(GameState.backBuffer, x+GameState.guiIconA.maxX+4,
				y+GameState.guiForms[12].height/2-GameState.fonts[3].charHeight/2,
				caption);
	}

	/**
	 * Stacks a top piece (icon frame 8), extraRows middle pieces (frame 9) and a bottom piece
	 * (frame 10), each one icon height maxY apart.
	 */
	private void drawFrame(int x, int y, int extraRows)
	{
		GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 8, x, y);
		y += GameState.guiIconA.maxY;
		for (int i = 0; i<extraRows; i++) {
			GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 9, x, y);
			y += GameState.guiIconA.maxY;
		}
		GameState.guiIconA.drawFrameClipped(GameState.backBuffer, 10, x, y);
	}

	/**
	 * Draws one player's column, with playerNo 1-based: name and class, round outcome, bonus
	 * lines, and win/loss/score totals. The bonus lines show the same kills*10 and seconds*10
	 * terms that init added to the winner's score, and only for the winner. The wins and losses
	 * shown already include this round.
	 */
	private void drawPlayerResults(int playerNo, int x, int y)
	{
		String prefix = "PLAYER "+playerNo;
		MenuState player = GameState.characters[playerNo-1];

		GameState.fonts[0].drawTextClipped(GameState.backBuffer, x, y, prefix);
		y += GameState.fonts[0].charHeight;

		prefix = GameState.characterNames[player.kind];
		if (player.items[6] > 0) {prefix += " L"+player.items[6];}
		prefix += " "+GameState.characterClasses[player.kind];

		GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, prefix);
		y += GameState.fonts[1].charHeight;

		int font = 1;
		String caption;
		// winnerIndex only ever points at a player whose fighter exists, so fighter is not null in
		// the winner branch.
		if (winnerIndex==-1) {caption = "Draw Game!";}
		else
			if (winnerIndex==playerNo-1) {
				//a winner without damage had a perfect battle
				if (player.fighter.health<player.fighter.maxHealth) {
					caption = "The Winner!";
				}
				else {caption = "Perfect Battle!";}
			}
			else {caption = "The Loser ..."; font = 5;}

		GameState.fonts[font].drawTextClipped(GameState.backBuffer, x, y, caption);
		y += GameState.fonts[1].charHeight+7;

		caption = "BATTLE RESULTS";
		GameState.fonts[0].drawTextClipped(GameState.backBuffer, x, y, caption);
		y += GameState.fonts[1].charHeight;

		caption = "Kill Bonus: ";
		if (player.fighter!=null) {
			if (winnerIndex==playerNo-1 && player.fighter.victims.size()>0) {
				caption += (player.fighter.victims.size()*10)+" ("+player.fighter.victims.size()+" kills)";
			}
			else {caption += "0";}
		}
		else {caption += "0";}

		GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, caption);
		y += GameState.fonts[1].charHeight;

		caption = "Time Bonus: ";
		if (player.fighter!=null) {
			if (winnerIndex==playerNo-1 && player.fighter.stage.timerValue>0) {
				caption += (player.fighter.stage.timerValue*10)+" ("+player.fighter.stage.timerValue+" secs)";				
			}
			else {caption += "0";}
		}
		else {caption += "0";}

		GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, caption);
		y += GameState.fonts[1].charHeight;

		y += 7;

		caption = "FINAL REPORT";
		GameState.fonts[0].drawTextClipped(GameState.backBuffer, x, y, caption);
		y += GameState.fonts[1].charHeight;

		caption = "Wins: "+player.wins+" (+"+((winnerIndex==playerNo-1)?1:0)+")";

		GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, caption);
		y += GameState.fonts[1].charHeight;

		caption = "Loss: "+player.losses+" (+"+((winnerIndex==playerNo-1)?0:1)+")";

		GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, caption);
		y += GameState.fonts[1].charHeight;

		caption = "Score: "+player.score;
		// The round gain is shown only when both it and the running score are positive.
		if (roundScores[playerNo-1]>0 && player.score>0) {
			caption += " (+"+roundScores[playerNo-1]+")";
		}

		GameState.fonts[1].drawTextClipped(GameState.backBuffer, x, y, caption);
		y += GameState.fonts[1].charHeight;
	}

	/**
	 * Draws panel form 17 centred on the canvas and shifted by the slide position (x, y). It shows
	 * the round title with a life icon on each side (frame 14 if alive, 15 if not), three options
	 * 128 pixels apart and 50 pixels above the bottom, and two player columns half a panel apart.
	 * The title shows chapter-1 because init has already advanced chapter.
	 */
	void drawScreen(int x, int y)
	{
		int i;

		x += GameState.canvasWidth/2-GameState.guiForms[17].width/2;
		y += GameState.canvasHeight/2-GameState.guiForms[17].height/2; 

		GameState.guiForms[17].drawRunsClipped(GameState.backBuffer, x, y);

		String caption;
		caption = "VERSUS ROUND " +(GameState.chapter-1);
		i = GameState.fonts[3].measure(caption);
		GameState.fonts[3].drawTextClipped(GameState.backBuffer, x+GameState.guiForms[17].width/2-i/2, y+14, caption);

		GameState.guiIconA.drawFrameClipped(GameState.backBuffer, GameState.characters[0].isFighterAlive()?14:15, x+GameState.guiForms[17].width/2-i/2-34, y+10);
		GameState.guiIconA.drawFrameClipped(GameState.backBuffer, GameState.characters[1].isFighterAlive()?14:15, x+GameState.guiForms[17].width/2+i/2+4, y+10);

		//draw all three options at the bottom
		drawOption("Again", x, y+GameState.guiForms[17].height-50, choice==0);
		drawOption("Choose", x+128, y+GameState.guiForms[17].height-50, choice==1);
		drawOption("Quit", x+256, y+GameState.guiForms[17].height-50, choice==2);

		//Show details for each player
		x +=16; y +=55;

		drawPlayerResults(1, x, y);
		drawPlayerResults(2, x+GameState.guiForms[17].width/2, y);

		// Positioned at the canvas's horizontal centre rather than from x, so it follows the slide
		// only vertically.
		drawFrame(GameState.canvasWidth/2-16, y-3, 2);
	}

	/**
	 * Eased slide as in MenuScreen.moveTo: a constant acceleration of 2*distance/duration², split
	 * by direction angle and applied as 0.5*a*frame² in step, and skipped if the target is already
	 * set or reached. The init call moves canvasHeight pixels over 10 frames, giving an
	 * acceleration of canvasHeight/50, for example 9.6 for a 480-pixel canvas.
	 */
	private void startMove(int x, int y, int duration)
	{
		if (targetX==x && targetY==y) {return;}
		if (panelX==x && panelY==y) {return;}

		frame = 0;
		this.duration = duration;
		startX = panelX; startY = panelY;
		targetX = x; targetY = y;
		float deltaX = targetX-startX;
		float deltaY = targetY-startY;
		double angle;

		if (deltaX==0) {
			if (deltaY==0) {angle = 0;}
			else
				if (deltaY>0) {angle = Math.PI/2;} else {angle = Math.PI*3/2;}
		}
		else
			if (deltaY==0) {
				if (deltaX>0) {angle = 0;} else {angle = Math.PI;}
			}
			else
				if (deltaX<0) {
					angle = Math.atan(deltaY/deltaX)+Math.PI;
				}
				else
					if (deltaY<0) {
						angle = Math.atan(deltaY/deltaX)+2*Math.PI;
					}
					else {angle = Math.atan(deltaY/deltaX);}

		float distance = GameApplet.distance(panelX, panelY, targetX, targetY);

		if (deltaX==0) {velocityX = 0;} else {velocityX = (float)(Math.cos(angle)*(2*distance/Math.pow(this.duration, 2)));}
		if (deltaY==0) {velocityY = 0;} else {velocityY = (float)(Math.sin(angle)*(2*distance/Math.pow(this.duration, 2)));}

		arrived = false;
	}

	/* Returns the name of this effect */
	public String getName() {return "EndVersus";}
	/**
	 * Input is ignored until the slide ends; resetInput runs once, on the step that snaps the
	 * panel into place.
	 */
	public void step()
	{
		GameState.backBuffer.copyFrom(backdrop);

		drawScreen((int)panelX, (int)panelY);

		if (this.frame<=this.duration) {
			this.panelX = startX+(float)(0.5*velocityX*Math.pow(frame, 2));
			this.panelY = startY+(float)(0.5*velocityY*Math.pow(frame, 2));
			frame++;}
		else
			if (!arrived) {
				panelX = targetX; panelY = targetY;
				arrived = true;
				GameState.resetInput();
			}

		if (!arrived) {return;}

		// Escape opens the same quit confirmation as the Quit option, clears key state and skips
		// the rest of this step.
		if (GameState.prevKeyCode==KeyEvent.VK_ESCAPE) {
			//ask the player if they are sure
			//they want to quit
			GameState.pushScreen(new QuestionDialog("Quit Versus", "Are you sure?", "Yes", "No", this, "Quit Versus Yes", null, null));
			GameState.clearKeyState();
			return;
		}

		Slot slot = GameState.takeNextPress();
		if (slot!=null) 
		{
			// Left and right cycle choice through 0..2 with wraparound.
			if (slot.xAxis>0) {choice++;if (choice>2) {choice = 0;} 
			GameState.playAudioResource("click");
			}
			else
				if (slot.xAxis<0) {choice--;if (choice<0) {choice = 2;} 
				GameState.playAudioResource("click");
				}
				else
					if (slot.hasAnyFlag()) 
					{
						GameState.playAudioResource("gling");

						//Play again
						if (choice==0) {
							GameState.popScreen();
							}
						else
						if (choice==1) {
							// Choose marks both characters finished and shows a selection screen
							// for script 51 of "extra", titled from that script's ini section.
							GameState.characters[0].finished = true; GameState.characters[1].finished = true;
							String key = "Script:51";

							IniFile ini = GameState.loadIni("extra");
							GameState.showScreen(new SelectScreen(new ScriptScene("extra", 51),
									ini.getValue(key, "title"),
									ini.getValue(key, "subtitle")));
								}
						else
							if (choice==2) {
								// Quit only asks; the exit itself happens in handleCommand when
								// the dialog answers "Quit Versus Yes".
								GameState.pushScreen(new QuestionDialog("Quit Versus", "Are you sure?", "Yes", "No", this, "Quit Versus Yes", null, null));
							}

						GameState.resetInput();}}

	}

	/**
	 * Runs once per results screen and changes shared state: chapter is incremented, and each
	 * player with a fighter gets a win or a loss. A living fighter's round score is its fighter
	 * score plus 10 per victim plus 10 per remaining timer second, added to the player's total;
	 * for example, 50 points, 3 kills and 20 seconds give 280. winnerIndex ends as the last living
	 * player's index, or -1 if none is alive.
	 */
	public void init()
	{
		backdrop = new PixelBuffer(GameState.backBuffer);
		backdrop.scaleBrightness(0.75f);

		this.blinkTimer = 0;

		//Load the end tune
		GameState.stopMusic();
		GameState.setMusic(null);
		this.music = GameState.playAudioResource("005");
		GameState.playAudioResource("movestone");

		GameState.chapter++;

		targetX = 0; panelX = 0;
		// targetX and panelX both start at 0, so the slide from one canvas height above is purely
		// vertical.
		panelY = targetY = -GameState.canvasHeight;
		startMove(0, 0, 10);

		roundScores = new int[GameState.characters.length];
		winnerIndex = -1;

		for (int i=0; i<GameState.characters.length; i++) {
			MenuState player = GameState.characters[i];
			roundScores[i] = 0;

			if (player.fighter!=null) {
				roundScores[i] = player.fighter.score;

				if (player.isFighterAlive()) {
					player.wins++;

					roundScores[i] += player.fighter.victims.size()*10;

					if (player.fighter.stage.timerValue>=0) {
						roundScores[i] += player.fighter.stage.timerValue*10;
					}

					player.score += roundScores[i];

					winnerIndex = i;
				}
				else {
					player.losses++;
					// A dead fighter's points are discarded for the round, and the player's total
					// is left unchanged.
					roundScores[i] = 0;
				}

			}
		}
	}

	/**
	 * Stops the end tune if one was started and releases the backdrop.
	 */
	public void reset() 
	{
		if (music!=null) {GameState.stopClip(music);}
		this.backdrop = null;
	}

	public int getFps() {return 30;}

	public Effect getPauseScreen() {return new FocusLostScreen(null);}

	/* Handles the answer of the quit dialog */
	public int handleCommand(String name)
	{
		// Only "Quit Versus Yes" acts here: it resets attractStep, stops music and shows the main
		// menu. Any other name changes nothing, and the method returns 1 in every case.
		if (name.equals("Quit Versus Yes")) {
			GameState.attractStep = 0;
			GameState.stopMusic();
			GameState.showScreen(new MainMenu());
		}

		return 1;
	}

	public String getResources() {return null;}

}
