/*
 * Shows hiscore tables, one page per game mode, laid side by side one canvas width apart, with
 * local or world headings chosen by worldMode. init builds the backdrop, rank icons and music and
 * places the tables at the starting page. step draws the tables at the current slide position,
 * advances the slide and the fade from black, and handles paging, vertical scrolling, help and
 * exit. startSlide sets start, target and velocity, and step turns these into positions one frame
 * at a time. Erasing asks through a QuestionDialog with this screen as resolver, and handleCommand
 * clears the current page's mode.
 */
package com.tallerix.game.rom;

import java.awt.Color;
import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.IntBitmap;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.Slot;
import com.tallerix.engine.SpriteSheet;

public class ScoresScreen implements Effect, IdResolver
{
	
	/**
	 * Rows per table above which up/down scrolling is enabled.
	 */
	final int pageSize = 10;
	
	Effect returnScreen;
	PixelBuffer buffer;
	SpriteSheet rankIcons;
	int page, frame, worldMode;
	int fadeOffset;
	
	/**
	 * Per table, indexed like modeNames: entry names, scores and new-entry marks, row for row.
	 */
	String[][] names;
	int[][] scores;
	boolean[][] newEntryFlags;
	/**
	 * posX/posY is where the tables are drawn; start and target bound the current slide, and
	 * velocity is an acceleration per step squared. elapsed counts steps up to duration, and
	 * arrived is set once the position snaps to the target.
	 */
	float posX, posY, startX, startY, targetX, targetY, velocityX, velocityY;
	int elapsed, duration;
	boolean arrived;
	
	// Starts an accelerating slide of the tables toward the target position over the given number of steps.
	private void startSlide(int targetX, int targetY, int duration)
	{
		// Skip when the target is unchanged or the tables already sit there.
		if (this.targetX == targetX && this.targetY == targetY
		|| this.posX == targetX && this.posY == targetY) return;
		
		this.elapsed = 0;
		this.duration = duration;
		this.startX = this.posX;
		this.startY = this.posY;
		this.targetX = targetX;
		this.targetY = targetY;
		
		// Direction of the move as an angle in 0 to 2π: axis cases are set directly, and atan is
		// corrected by quadrant.
		double lineAngle = 0d;
		float lineDistance, lineX = this.targetX - this.startX, lineY = this.targetY - this.startY;
		
		if (lineX == 0)
		{
			if (lineY == 0)
				lineAngle = 0;
			else if (lineY > 0)
				lineAngle = Math.PI / 2;
			else
				lineAngle = Math.PI / 2 * 3;
		}
		else if (lineY == 0)
		{
			if (lineX > 0)
				lineAngle = Math.PI * 0;
			else
				lineAngle = Math.PI;
		}
		else
		{
			if (lineX < 0)
				lineAngle = Math.PI + Math.atan(lineY / lineX);
			else if (lineY < 0)
				lineAngle = 2 * Math.PI + Math.atan(lineY / lineX);
			else
				lineAngle = Math.atan(lineY / lineX);
		}
		
		lineDistance = GameApplet.distance(posX, posY, targetX, targetY);
		
		// Acceleration 2d / t² makes 0.5 · a · t² equal the distance d at t = duration; for
		// example, 640 pixels over 10 steps gives 12.8, and 0.5 × 12.8 × 100 = 640. Zero
		// components are set directly because cos(π/2) is not exactly 0 in floating point.
		if (lineX == 0)
			velocityX = 0;
		else
			velocityX = (float) (Math.cos(lineAngle) * (2 * lineDistance / Math.pow(this.duration, 2)));
		if (lineY == 0)
			velocityY = 0;
		else
			velocityY = (float) (Math.sin(lineAngle) * (2 * lineDistance / Math.pow(this.duration, 2)));
		this.arrived = false;
	}
	
	// Draws one hiscore table with its title, hints and ranked entries at the given offset.
	private void drawTable(int tableIndex, int x, int y)
	{
		String text, prefix, line;
		int lineIndex = 0, lineY;
		
		// Lines are centred on x + 256 and stack downward from y + 28.
		lineY = y + 28;
		
		text = GameState.modeNames[tableIndex].toUpperCase() + " ";
		switch (worldMode)
		{
			case 0:
				text += "LOCAL";
				break;
			default:
				text += "WORLD";
				break;
		}
		text += " HISCORES";
		GameState.fonts[3].drawTextClipped(GameState.backBuffer,
			x + 256 - GameState.fonts[3].measure(text) / 2, lineY, text);
		lineY += GameState.fonts[3].charHeight;
		// The subtitle gives the table's entry count and its page number out of all modes.
		prefix = "TOP " + scores[tableIndex].length + " SCORES ";
		line = (worldMode == 0)? prefix + "ON THIS COMPUTER" : prefix + "IN THE WORLD";
		line += " - PAGE " + (tableIndex + 1) + " OF " + GameState.modeNames.length;
		GameState.fonts[1].drawTextClipped(GameState.backBuffer,
			x + 256 - GameState.fonts[1].measure(line) / 2, lineY, line);
		lineY += GameState.fonts[1].charHeight + 1;
		line = ((worldMode == 0)? "Left & Right = Mode, Button 1 = Exit, Button 4 = Reset" : "Left & Right = Mode, Up & Down = Scroll, Button 1 = Exit");
		GameState.fonts[1].drawTextClipped(GameState.backBuffer,
			x + 256 - GameState.fonts[1].measure(line) / 2, lineY, line);
		lineY += GameState.fonts[1].charHeight + 17;
		
		// Each row shows the rank right-aligned to end at x + 100, marked with * for a new entry,
		// then the name with only its first letter upper-case, then the score right-aligned at x +
		// 400. A rank icon follows: frame 0 for first place, 1 for places 2 to 4 and 2 for the
		// rest.
		for (lineIndex = 1; lineIndex <= scores[tableIndex].length; lineIndex++)
		{
			text = (newEntryFlags[tableIndex][lineIndex - 1]) ? "*" : "";
			text += "" + lineIndex + ".";
			GameState.fonts[3].drawTextClipped(GameState.backBuffer,
				x + 95 + 20 - 15 -
				GameState.fonts[3].measure(text), lineY, text);
			GameState.fonts[2].drawTextClipped(GameState.backBuffer,
				x + 95 + 20, lineY,
				names[tableIndex][lineIndex - 1].substring(0, 1).toUpperCase() +
				names[tableIndex][lineIndex - 1].substring(1).toLowerCase());
			text = GameApplet.numberFormat.format(scores[tableIndex][lineIndex - 1]);
			GameState.fonts[2].drawTextClipped(GameState.backBuffer,
				x + 400 - GameState.fonts[2].measure(text), lineY, text);
			if (lineIndex == 1)
			{
				rankIcons.drawFrameClipped(GameState.backBuffer, 0,
					x + 400 + 4, lineY - 1);
			}
			else if (lineIndex <= 4)
			{
				rankIcons.drawFrameClipped(GameState.backBuffer, 1,
					x + 400 + 4, lineY - 1);
			}
			else
			{
				rankIcons.drawFrameClipped(GameState.backBuffer, 2,
					x + 400 + 4, lineY - 1);
			}
			lineY += GameState.fonts[2].charHeight + 1;
		}
	}
	
	public ScoresScreen(Effect returning, int mode, int startPage, String[][] names, int[][] scores, boolean[][] flags)
	{
		returnScreen = returning;
		worldMode = mode;
		page = startPage;
		this.names = names;
		this.scores = scores;
		newEntryFlags = flags;
	}
	
	public String getName()
	{
		return "Scores";
	}
	
	public int getFps()
	{
		return 30;
	}
	
	public String getResources()
	{
		return "image.block.bg-skull-1,audio.100a,image.blocks.score";
	}
	
	public Effect getPauseScreen()
	{
		return null;
	}
	
	public void init()
	{
		// Backdrop: the skull image with the text column passed through two filters and framed by
		// gray, white and black lines at x 56 to 58 and 453 to 455.
		buffer = new PixelBuffer(Color.black, GameState.canvasWidth, GameState.canvasHeight);
		PixelSprite background = (PixelSprite) GameState.getStoredValue("image.block.bg-skull-1");
		background.blitClipped(buffer, 0, 0);
		background = null;
		
		for (int f = 0; f < 1; f++)
		{
			buffer.filterRect(59, 0, 394, GameState.canvasHeight);
		}
		
		buffer.altFilterRect(59, 0, 394, GameState.canvasHeight);
		buffer.drawVLine(Color.gray.getRGB(), 56, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.white.getRGB(), 57, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.black.getRGB(), 58, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.black.getRGB(), 453, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.white.getRGB(), 454, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.gray.getRGB(), 455, 0, GameState.canvasHeight);
		
		IntBitmap[] bitmaps = (IntBitmap[]) GameState.getStoredValue("image.blocks.score");
		// Rank icons come from the first bitmap of the score image block.
		rankIcons = new SpriteSheet(bitmaps[0], 3, 1, 1, 28, 22);
		bitmaps = null;
		
		GameState.playMusicResource("100a");
		GameState.playMusic();
		
		// Fade from black: the shift rises by 25 a step and reaches 0 after 11 steps, with the
		// last overshoot clamped.
		fadeOffset = -255;
		frame = 0;
		
		// Page n sits at x = -n × canvas width.
		startSlide(page * GameState.canvasWidth * -1, 0, 0);
	}
	
	
	public void step()
	{
		GameState.backBuffer.copyFrom(buffer);
		
		// Left arrow on page 1, right arrow on page 0, and a down arrow in world mode; frames
		// alternate every 10 steps.
		if (page == 1)
			GameState.arrows.drawFrameReversed(GameState.backBuffer,
				frame / 10 & 1, 20, GameState.canvasHeight / 2 -
				GameState.arrows.maxY / 2);
		if (page == 0)
			GameState.arrows.drawFrame(GameState.backBuffer,
				frame / 10 & 1, GameState.canvasWidth -
				GameState.arrows.maxX - 20, GameState.canvasHeight / 2 -
				GameState.arrows.maxY / 2);
		if (worldMode == 1)
			GameState.arrows.drawFrame(GameState.backBuffer,
				(frame / 10 & 1) + 2, GameState.canvasWidth -
				GameState.arrows.maxX - 20, GameState.canvasHeight - 20 -
				GameState.arrows.maxY);
		// Table 1 is drawn one canvas width right of table 0, so moving posX to -canvasWidth
		// brings it on screen.
		drawTable(0, (int) posX, (int) posY);
		drawTable(1, (int) posX + GameState.canvasWidth * 1, (int) posY);
		
		// Position follows start + 0.5 · velocity · elapsed² until elapsed passes duration, then
		// snaps to the target; after that posY follows targetY directly, which is how up/down
		// scrolling moves the list.
		if (elapsed <= duration)
		{
			posX = startX + (float) (0.5 * velocityX * Math.pow(elapsed, 2));
			posY = startY + (float) (0.5 * velocityY * Math.pow(elapsed, 2));
			elapsed++;
		}
		else
		{
			this.posX = targetX;
			this.posY = targetY;
			this.arrived = true;
		}
		
		if (fadeOffset < 0)
		{
			GameState.backBuffer.shiftColors(fadeOffset, fadeOffset, fadeOffset);
			fadeOffset += 25;
			if (fadeOffset > 0) fadeOffset = 0;
		}
		if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE)
		{
			GameState.showScreen(returnScreen);
			GameState.resetInput();
		}
		else if ((((!GameState.flags[3]) && GameState.hintsEnabled && (worldMode == 1))
		|| ((!GameState.flags[2]) && GameState.hintsEnabled && (worldMode == 0)) || ((GameState.prevKeyCode == KeyEvent.VK_F1)))
		&& (fadeOffset == 0))
		{
			// Help opens on F1, or once per local or world mode when hints are enabled and that
			// mode's flag is unset, but only after the fade ends; the flag is then set so help
			// does not open by itself again.
			GameState.playAudioResource("blip");
			if (worldMode == 0)
			{
				GameState.pushScreen(new HelpScreen("Local Score Controls", "Press LEFT and RIGHT to|view different modes of|hiscores.  Press button 4|to erase all current scores|and press button 1 to exit.|These hiscores are only|valid for this computer.",
					"Exit", "Erase"));
				GameState.flags[2] = true;
			}
			else
			{
				GameState.pushScreen(new HelpScreen("World Score Controls", "Press LEFT and RIGHT to|view different modes, and|UP and DOWN to scroll list.|Press button 1 to exit.|These hiscores are for|all time in the world.",
					"Exit", "Erase"));
				GameState.flags[3] = true;
			}
			GameState.clearKeyState();
		}
		else
		{
			Slot press = GameState.takeNextPress();
			if (press != null)
			{
				// Button 4 (flag 3) asks to erase only in local mode; other buttons return to
				// returnScreen, and left/right change page within 0 to modeNames.length - 1 with a
				// 10-step slide.
				if ((press.getHighestFlag() == 3) && (worldMode == 0))
				{
					GameState.pushScreen(new QuestionDialog("Erase Hiscores", "Are you sure?", "Yes", "No", this, "Erase Hiscores Yes", null, null));
				}
				else if (press.hasAnyFlag())
				{
					GameState.showScreen(returnScreen);
				}
				else if ((press.xAxis > 0) && (page < GameState.modeNames.length - 1))
				{
					page++;
					GameState.playAudioResource("movestone");
					
					startSlide(page * GameState.canvasWidth * -1, 0, 10);
				}
				else if ((press.xAxis < 0) && (page > 0))
				{
					page--;
					GameState.playAudioResource("movestone");
					
					startSlide(page * GameState.canvasWidth * -1, 0, 10);
				}
			}
			else if (scores[page].length > pageSize)
			{
				// With no fresh press and more than pageSize rows on the current page, up or down
				// moves targetY by 10, kept within -2350 to 0.
				Slot input = GameState.firstPressedInput();
				if (input != null)
				{
					if (input.yAxis > 0)
					{
						if (targetY - 10 < -2350)
							return;
						targetY -= 10;
					}
					else if (input.yAxis < 0)
					{
						if (targetY + 10 > 0)
							return;
						targetY += 10;
					}
				}
			}
		}
		frame++;
	}
	
	
	
	/**
	 * Drops the buffers and tables and stops this screen's music.
	 */
	public void reset()
	{
		buffer = null;
		rankIcons = null;
		scores = null;
		names = null;
		GameState.stopMusic();
	}
	
	
	public int handleCommand(String action)
	{
		// Reached through the Yes button of the QuestionDialog; clears the hiscores for the mode
		// of the current page.
		if (action.equals("Erase Hiscores Yes"))
		{
			GameState.pushScreen(new MessageDialog("Erase Hiscores",
				"Hiscores haven been erased ...", 45, 0));
			GameState.clearHiscores(GameState.modeNames[page]);
		}
		return 0;
	}
	
	
}
