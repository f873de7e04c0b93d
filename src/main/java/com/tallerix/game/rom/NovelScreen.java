/*
 * Scrolls a block of text lines, read from one section of the novel ini file, up over a backdrop
 * whose middle column is filtered and framed by vertical lines, with the text fading in by alpha.
 * init builds the backdrop, measures the text and swaps in the section's music. step redraws the
 * backdrop and the text each frame, advances the scroll and reads input, and reset restores the
 * earlier music. measureHeight and drawText walk the same numbered keys from 1 and expand the same
 * score placeholders, and the height measureHeight returns decides when scrolling ends. exitScreen
 * picks the next screen from returnScreen and chapter mode.
 */
package com.tallerix.game.rom;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.event.KeyEvent;

import com.tallerix.engine.Effect;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.HueGradient;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.Slot;

public class NovelScreen implements Effect
{
	
	/**
	 * Pixels the text rises per frame while it scrolls by itself; scrollStep is the jump per frame
	 * of button or up/down input, fadeStep the alpha added per frame so text is fully shown after
	 * 200 frames, and lineGap the spacing added below every line.
	 */
	final float scrollSpeed = 0.4f;
	final float scrollStep = 10f;
	final float fadeStep = 0.005f;
	final int lineGap = 16;
	
	Effect returnScreen;
	PixelBuffer buffer;
	IniFile iniFile;
	boolean chapterMode;
	String sectionName;
	
	/**
	 * fadeOffset is a negative colour shift that climbs back to 0 for the fade from black;
	 * totalHeight comes from measureHeight, and scrolling ends once scrollPos reaches
	 * -totalHeight.
	 */
	int fadeOffset, frameCount, totalHeight;
	float scrollPos, fadeAlpha;
	/**
	 * userScrolling switches off auto-scroll once up or down has been used; exiting makes the next
	 * step pop this screen.
	 */
	boolean userScrolling, exiting;
	
	/**
	 * Clip and playing state that were current before init changed the music, put back by reset.
	 */
	AudioClip music;
	boolean hasMusic;
	
	
	
	/**
	 *	@param returning	Screen shown once the text is done, or null to move on to the next chapter (in chapter mode) or close this screen
	 *	@param section	The ini section holding the text lines, music and image
	 *	@param chapter	Chapter mode: fades in from black and moves on to the next screen when done
	 */
	public NovelScreen(Effect returning, String section, boolean chapter)
	{
		returnScreen = returning;
		sectionName = section;
		chapterMode = chapter;
	}
	
	public String getName()
	{
		return "Novel";
	}
	
	public int getFps()
	{
		return 33;
	}
	
	public String getResources()
	{
		return null;
	}
	
	public Effect getPauseScreen()
	{
		return null;
	}
	
	public void init()
	{
		iniFile = GameState.readDocument("resource/data/novel.ini");
		
		// Chapter mode starts fully dark; step lifts the shift by 15 a frame, so the fade takes 17
		// frames.
		fadeOffset = (chapterMode)? -255 : 0;
		fadeAlpha = 0;
		frameCount = 0;
		// Text starts just below the bottom edge and rises into view.
		scrollPos = GameState.canvasHeight;
		totalHeight = measureHeight();
		userScrolling = exiting = false;
		
		StringBuffer sb;
		String path = iniFile.getValue(sectionName, "image");
		// Without an image the backdrop is whatever was last drawn to the back buffer; with one,
		// the image is drawn onto black at image-xy, default 0,0.
		if (path == null)
		{
			buffer = new PixelBuffer(GameState.backBuffer);
		}
		else
		{
			buffer = new PixelBuffer(Color.black, GameState.canvasWidth, GameState.canvasHeight);
			sb = new StringBuffer();
			sb.append("resource/images/");
			sb.append(path);
			PixelSprite pixSprite = GameState.loadTile(sb.toString());
			int[] xy = GameApplet.parseIntArrayOr(iniFile.getValue(sectionName, "image-xy"), "0,0");
			
			pixSprite.blitClipped(buffer, xy[0], xy[1]);
			pixSprite = null;
		}
		
		// Filter the text column from x 59 across 394 pixels and frame it with gray, white and
		// black lines on each side.
		buffer.altFilterRect(59, 0, 394, GameState.canvasHeight);
		buffer.drawVLine(Color.gray.getRGB(), 56, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.white.getRGB(), 57, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.black.getRGB(), 58, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.black.getRGB(), 453, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.white.getRGB(), 454, 0, GameState.canvasHeight);
		buffer.drawVLine(Color.gray.getRGB(), 455, 0, GameState.canvasHeight);
		
		// Remember the music before this screen changes it, so reset can restore it.
		music = GameState.getMusic();
		hasMusic = GameState.musicPlaying;
		
		path = iniFile.getValue(sectionName, "music");
		// A music key loads resource/audio/<name>.au and plays it; with none, music stops while
		// this screen runs.
		if (path != null)
		{
			sb = new StringBuffer();
			sb.append("resource/audio/");
			sb.append(path);
			sb.append(".au");
			GameState.setMusic(GameState.loadClip(sb.toString()));
			GameState.playMusic();
		}
		else
		{
			GameState.stopMusic();
		}
	}
	
	public void step()
	{
		// Set by exitScreen in chapter mode; the screen removes itself on the first step after
		// that.
		if (exiting)
		{
			GameState.popScreen();
			return;
		}
		
		GameState.backBuffer.copyFrom(buffer);
		drawText();
		
		// Blinking arrows show while the player scrolls by hand: frameCount / 10 & 1 flips between
		// two frames every 10 steps, frames 2 and 3 beside the middle of the right edge and 0 and
		// 1 near its bottom.
		if (userScrolling)
		{
			GameState.arrows.drawFrame(GameState.backBuffer,
				(frameCount / 10 & 1) + 2, GameState.canvasWidth -
				GameState.arrows.maxX - 20, GameState.canvasHeight / 2 -
				GameState.arrows.maxY / 2);
			GameState.arrows.drawFrame(GameState.backBuffer,
				frameCount / 10 & 1, GameState.canvasWidth -
				GameState.arrows.maxX - 20, GameState.canvasHeight - 20 -
				GameState.arrows.maxY);
		}
		
		// Darken the finished frame; -255 rising by 15 reaches 0 after 17 steps, and any overshoot
		// is clamped.
		if (fadeOffset < 0)
		{
			GameState.backBuffer.shiftColors(fadeOffset, fadeOffset, fadeOffset);
			fadeOffset += 15;
			if (fadeOffset > 0) fadeOffset = 0;
		}
		if (fadeAlpha < 1)
		{
			fadeAlpha += fadeStep;
		}
		else
		{
			fadeAlpha = 1;
		}
		
		// Auto-scroll ends the screen once the text has moved totalHeight past the top; for
		// example, with a 480-pixel canvas and totalHeight 600 that takes (480 + 600) / 0.4 = 2700
		// frames.
		if (!userScrolling)
		{
			scrollPos -= scrollSpeed;
			if (scrollPos <= -totalHeight)
				exitScreen();
		}
		if (GameState.prevKeyCode == KeyEvent.VK_F1)
		{
			GameState.playAudioResource("blip");
			GameState.pushScreen(new HelpScreen("Scrolling Text Controls", "This has scrolling text.|You can press any button|to fast forward the text or|you can press up or down|to scroll it on your own.|Press ESC or button 4 to|skip this text.",
				"Forward", "Skip"));
		}
		else if (GameState.prevKeyCode == KeyEvent.VK_ESCAPE)
		{
			exitScreen();
		}
		else
		{
			Slot input = GameState.firstPressedInput();
			if (input != null)
			{
				if (input.hasAnyFlag())
				{
					// Before the player scrolls by hand, any button but button 4 (flag 3) jumps
					// the text by scrollStep and shows it fully; button 4, or any button once hand
					// scrolling has begun, exits.
					if (!userScrolling && input.getHighestFlag() != 3)
					{
						fadeAlpha = 1;
						scrollPos -= scrollStep;
					}
					else
					{
						GameState.playAudioResource("gling");
						exitScreen();
					}
					GameState.resetInput();
				}
				else if (input.yAxis > 0)
				{
					if (!userScrolling)
					{
						userScrolling = true;
						GameState.playAudioResource("blip");
					}
					fadeAlpha = 1;
					scrollPos -= scrollStep;
					if (scrollPos <= -totalHeight)
						scrollPos = -totalHeight;
				}
				else if (input.yAxis < 0)
				{
					if (!userScrolling)
					{
						userScrolling = true;
						GameState.playAudioResource("blip");
					}
					fadeAlpha = 1;
					scrollPos += scrollStep;
					if (scrollPos > GameState.canvasHeight) scrollPos = GameState.canvasHeight;
				}
			}
		}
		
		frameCount++;
	}
	
	/**
	 * Undo the music change from init: stop the section's music if it had one, reinstate the saved
	 * clip, and replay it only if it was playing before; then drop the ini data and the backdrop.
	 */
	public void reset()
	{
		if (iniFile.getValue(sectionName, "music") != null)
		{
			GameState.stopMusic();
		}
		if (music != null)
		{
			GameState.setMusic(music);
		}
		if (hasMusic)
		{
			GameState.playMusic();
		}
		
		iniFile = null;
		buffer = null;
	}
	
	
	/**
	 * Adds up the pixel height of the lines drawText draws. Lines starting with * or $ count as
	 * font 3 height and plain lines as font 1 height, each plus lineGap, and a heading after a
	 * plain line adds one extra plain-line height, as drawText does. Dropped placeholders add
	 * nothing. The total then loses one font 1 height and gains one lineGap: with font 1 height 10
	 * and three plain lines, 3 × 26 = 78 becomes 78 - 10 + 16 = 84.
	 */
	private int measureHeight()
	{
		String line;
		int height = 0, lineIndex = 1, lastKind = -1;
		line = iniFile.getValue(sectionName, "" + lineIndex);
		while (line != null)
		{
			// Score placeholders become $ lines with the formatted score, or are dropped when a
			// score they need is 0; the combined line needs both players non-zero.
			if (line.equals("{arena-win-p1}"))
			{
				if (GameState.characters[0].score == 0)
				{
					line = null;
				}
				else
				{
					line = "$PLAYER 1 SCORE : " + GameApplet.numberFormat.format(GameState.characters[0].score);
				}
			}
			else if (line.equals("{arena-win-p2}"))
			{
				if (GameState.characters[1].score == 0)
				{
					line = null;
				}
				else
				{
					line = "$PLAYER 2 SCORE : " + GameApplet.numberFormat.format(GameState.characters[1].score);
				}
			}
			else if (line.equals("{arena-win-total}"))
			{
				if (GameState.characters[0].score == 0 || GameState.characters[1].score == 0)
				{
					line = null;
				}
				else
				{
					line = "$COMBINED SCORE : " + GameApplet.numberFormat.format(GameState.characters[0].score + GameState.characters[1].score);
				}
			}
			else if (line.equals("{arcade-win-p1}"))
			{
				if (GameState.characters[0].score == 0)
				{
					line = null;
				}
				else
				{
					line = "$FINAL SCORE : " + GameApplet.numberFormat.format(GameState.characters[0].score);
				}
			}
			
			if (line != null)
			{
				if (line.startsWith("*") || line.startsWith("$"))
				{
					if (lastKind == 1)
						height += GameState.fonts[1].charHeight + lineGap;
					height += GameState.fonts[3].charHeight + lineGap;
					lastKind = 2;
				}
				else
				{
					height += GameState.fonts[1].charHeight + lineGap;
					lastKind = 1;
				}
			}
			
			lineIndex++;
			line = iniFile.getValue(sectionName, "" + lineIndex);
		}
		return height - GameState.fonts[1].charHeight + lineGap;
	}
	
	/**
	 * Draws every line downward from scrollPos, centred on half the canvas width and faded by
	 * fadeAlpha: * lines in font 3 and $ lines in font 2 with the marker stripped, others in font
	 * 1. posY advances by each line's font height plus lineGap, and clipped drawing handles lines
	 * that lie off screen.
	 */
	private void drawText()
	{
		String line;
		int posX = GameState.canvasWidth / 2, posY = (int) scrollPos, lineIndex = 1, lastKind = -1;
		
		line = iniFile.getValue(sectionName, "" + lineIndex);
		while (line != null)
		{
			if (line.equals("{arena-win-p1}"))
			{
				if (GameState.characters[0].score == 0)
				{
					line = null;
				}
				else
				{
					line = "$PLAYER 1 SCORE : " + GameApplet.numberFormat.format(GameState.characters[0].score);
				}
			}
			else if (line.equals("{arena-win-p2}"))
			{
				if (GameState.characters[1].score == 0)
				{
					line = null;
				}
				else
				{
					line = "$PLAYER 2 SCORE : " + GameApplet.numberFormat.format(GameState.characters[1].score);
				}
			}
			else if (line.equals("{arena-win-total}"))
			{
				if (GameState.characters[0].score == 0 || GameState.characters[1].score == 0)
				{
					line = null;
				}
				else
				{
					line = "$COMBINED SCORE : " + GameApplet.numberFormat.format(GameState.characters[0].score + GameState.characters[1].score);
				}
			}
			else if (line.equals("{arcade-win-p1}"))
			{
				if (GameState.characters[0].score == 0)
				{
					line = null;
				}
				else
				{
					line = "$FINAL SCORE : " + GameApplet.numberFormat.format(GameState.characters[0].score);
				}
			}
			
			if (line != null)
			{
				
				if (line.startsWith("*"))
				{
					// A heading right after a plain line gets an extra plain-line height above it.
					if (lastKind == 1)
						posY += GameState.fonts[1].charHeight + lineGap;
					line = line.substring(1);
					GameState.fonts[3].drawTextFadedClipped(GameState.backBuffer,
						posX - GameState.fonts[3].measure(line) / 2, posY, line, fadeAlpha);
					posY += GameState.fonts[3].charHeight + lineGap;
					lastKind = 3;
				}
				else if (line.startsWith("$"))
				{
					if (lastKind == 1)
						posY += GameState.fonts[1].charHeight + lineGap;
					line = line.substring(1);
					GameState.fonts[2].drawTextFadedClipped(GameState.backBuffer,
						posX - GameState.fonts[3].measure(line) / 2, posY, line, fadeAlpha);
					posY += GameState.fonts[2].charHeight + lineGap;
					lastKind = 2;
				}
				else
				{
					GameState.fonts[1].drawTextFadedClipped(GameState.backBuffer,
						posX - GameState.fonts[0].measure(line) / 2, posY, line, fadeAlpha);
					posY += GameState.fonts[1].charHeight + lineGap;
					lastKind = 1;
				}
			}
			
			lineIndex++;
			line = iniFile.getValue(sectionName, "" + lineIndex);
		}
	}
	
	/**
	 * With no returnScreen, chapter mode either shows the chapter list for game mode 0 or 1 when
	 * saveLocked is set, or pushes a HueGradient on top; in both cases it marks this screen dark
	 * and due to pop itself. Without chapter mode it just pops. With a returnScreen, chapter mode
	 * shows it and otherwise resets to it. Input is cleared in every case.
	 */
	private void exitScreen()
	{
		if (returnScreen == null)
		{
			if (chapterMode)
			{
				fadeOffset = -255;
				exiting = true;
				
				if (GameState.saveLocked)
				{
					if (GameState.gameMode == 0)
						GameState.showScreen(new ChapterScreen("arcade", "Chapters", "sc-cliff-1a", GameState.chapter));
					else if (GameState.gameMode == 1)
						GameState.showScreen(new ChapterScreen("arena", "Chapters", "sc-arena-1a", GameState.chapter));
				}
				else
					GameState.pushScreen(new HueGradient(20, 0, 0, 0, -255, -255, -255, null));
			}
			else
			{
				GameState.popScreen();
			}
		}
		else
		{
			if (chapterMode)
				GameState.showScreen(returnScreen);
			else
				GameState.resetToScreen(returnScreen);
		}
		GameState.resetInput();
	}
	
	
}
