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
	
	final float fadeSpeed = 0.4f;
	final float scrollStep = 10f;
	final float fadeStep = 0.005f;
	final int lineGap = 16;
	
	Effect returnScreen;
	PixelBuffer buffer;
	IniFile iniFile;
	boolean chapterMode;
	String sectionName;
	
	int fadeOffset, frameCount, totalHeight;
	float scrollPos, fadeAlpha;
	boolean userScrolling, exiting;
	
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
	
	public int getSteps()
	{
		return 33;
	}
	
	public String getLabel()
	{
		return null;
	}
	
	public Effect getNext()
	{
		return null;
	}
	
	public void init()
	{
		iniFile = RageOfMagicApplet.readDocument("resource/data/novel.ini");
		
		fadeOffset = (chapterMode)? -255 : 0;
		fadeAlpha = 0;
		frameCount = 0;
		scrollPos = RageOfMagicApplet.canvasHeight;
		totalHeight = measureHeight();
		userScrolling = exiting = false;
		
		StringBuffer sb;
		String path = iniFile.getValue(sectionName, "image");
		if (path == null)
		{
			buffer = new PixelBuffer(RageOfMagicApplet.backBuffer);
		}
		else
		{
			buffer = new PixelBuffer(Color.black, RageOfMagicApplet.canvasWidth, RageOfMagicApplet.canvasHeight);
			sb = new StringBuffer();
			sb.append("resource/images/");
			sb.append(path);
			PixelSprite pixSprite = RageOfMagicApplet.loadTile(sb.toString());
			int[] xy = GameApplet.parseIntArrayOr(iniFile.getValue(sectionName, "image-xy"), "0,0");
			
			pixSprite.blitClipped(buffer, xy[0], xy[1]);
			pixSprite = null;
		}
		
		buffer.altFilterRect(59, 0, 394, RageOfMagicApplet.canvasHeight);
		buffer.drawVLine(Color.gray.getRGB(), 56, 0, RageOfMagicApplet.canvasHeight);
		buffer.drawVLine(Color.white.getRGB(), 57, 0, RageOfMagicApplet.canvasHeight);
		buffer.drawVLine(Color.black.getRGB(), 58, 0, RageOfMagicApplet.canvasHeight);
		buffer.drawVLine(Color.black.getRGB(), 453, 0, RageOfMagicApplet.canvasHeight);
		buffer.drawVLine(Color.white.getRGB(), 454, 0, RageOfMagicApplet.canvasHeight);
		buffer.drawVLine(Color.gray.getRGB(), 455, 0, RageOfMagicApplet.canvasHeight);
		
		music = RageOfMagicApplet.getMusic();
		hasMusic = RageOfMagicApplet.musicPlaying;
		
		path = iniFile.getValue(sectionName, "music");
		if (path != null)
		{
			sb = new StringBuffer();
			sb.append("resource/audio/");
			sb.append(path);
			sb.append(".au");
			RageOfMagicApplet.setMusic(RageOfMagicApplet.loadClip(sb.toString()));
			RageOfMagicApplet.playMusic();
		}
		else
		{
			RageOfMagicApplet.stopMusic();
		}
	}
	
	public void step()
	{
		if (exiting)
		{
			RageOfMagicApplet.popScreen();
			return;
		}
		
		RageOfMagicApplet.backBuffer.copyFrom(buffer);
		drawText();
		
		if (userScrolling)
		{
			RageOfMagicApplet.statPower.drawFrame(RageOfMagicApplet.backBuffer,
				(frameCount / 10 & 1) + 2, RageOfMagicApplet.canvasWidth -
				RageOfMagicApplet.statPower.maxX - 20, RageOfMagicApplet.canvasHeight / 2 -
				RageOfMagicApplet.statPower.maxY / 2);
			RageOfMagicApplet.statPower.drawFrame(RageOfMagicApplet.backBuffer,
				frameCount / 10 & 1, RageOfMagicApplet.canvasWidth -
				RageOfMagicApplet.statPower.maxX - 20, RageOfMagicApplet.canvasHeight - 20 -
				RageOfMagicApplet.statPower.maxY);
		}
		
		if (fadeOffset < 0)
		{
			RageOfMagicApplet.backBuffer.shiftColors(fadeOffset, fadeOffset, fadeOffset);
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
		
		if (!userScrolling)
		{
			scrollPos -= fadeSpeed;
			if (scrollPos <= -totalHeight)
				exitScreen();
		}
		if (RageOfMagicApplet.prevKeyCode == KeyEvent.VK_F1)
		{
			RageOfMagicApplet.playAudioResource("blip");
			RageOfMagicApplet.pushScreen(new HelpScreen("Scrolling Text Controls", "This has scrolling text.|You can press any button|to fast forward the text or|you can press up or down|to scroll it on your own.|Press ESC or button 4 to|skip this text.",
				"Forward", "Skip"));
		}
		else if (RageOfMagicApplet.prevKeyCode == KeyEvent.VK_ESCAPE)
		{
			exitScreen();
		}
		else
		{
			Slot input = RageOfMagicApplet.firstPressedInput();
			if (input != null)
			{
				if (input.hasAnyFlag())
				{
					if (!userScrolling && input.getHighestFlag() != 3)
					{
						fadeAlpha = 1;
						scrollPos -= scrollStep;
					}
					else
					{
						RageOfMagicApplet.playAudioResource("gling");
						exitScreen();
					}
					RageOfMagicApplet.resetInput();
				}
				else if (input.bonus > 0)
				{
					if (!userScrolling)
					{
						userScrolling = true;
						RageOfMagicApplet.playAudioResource("blip");
					}
					fadeAlpha = 1;
					scrollPos -= scrollStep;
					if (scrollPos <= -totalHeight)
						scrollPos = -totalHeight;
				}
				else if (input.bonus < 0)
				{
					if (!userScrolling)
					{
						userScrolling = true;
						RageOfMagicApplet.playAudioResource("blip");
					}
					fadeAlpha = 1;
					scrollPos += scrollStep;
					if (scrollPos > totalHeight) scrollPos = totalHeight;
				}
			}
		}
		
		frameCount++;
	}
	
	public void reset()
	{
		if (iniFile.getValue(sectionName, "music") != null)
		{
			RageOfMagicApplet.stopMusic();
		}
		if (music != null)
		{
			RageOfMagicApplet.setMusic(music);
		}
		if (hasMusic)
		{
			RageOfMagicApplet.playMusic();
		}
		
		iniFile = null;
		buffer = null;
	}
	
	
	private int measureHeight()
	{
		String line;
		int height = 0, lineIndex = 1, lastKind = -1;
		line = iniFile.getValue(sectionName, "" + lineIndex);
		while (line != null)
		{
			if (line.equals("{arena-win-p1}"))
			{
				if (RageOfMagicApplet.characters[0].kind == 0)
				{
					line = null;
				}
				else
				{
					line = "$PLAYER 1 SCORE : " + GameApplet.numberFormat.format(RageOfMagicApplet.characters[0].kind);
				}
			}
			else if (line.equals("{arena-win-p2}"))
			{
				if (RageOfMagicApplet.characters[1].kind == 0)
				{
					line = null;
				}
				else
				{
					line = "$PLAYER 2 SCORE : " + GameApplet.numberFormat.format(RageOfMagicApplet.characters[1].kind);
				}
			}
			else if (line.equals("{arena-win-total}"))
			{
				if (RageOfMagicApplet.characters[0].kind == 0 || RageOfMagicApplet.characters[1].kind == 0)
				{
					line = null;
				}
				else
				{
					line = "$COMBINED SCORE : " + GameApplet.numberFormat.format(RageOfMagicApplet.characters[0].kind + RageOfMagicApplet.characters[1].kind);
				}
			}
			else if (line.equals("{arcade-win-p1}"))
			{
				if (RageOfMagicApplet.characters[0].kind == 0)
				{
					line = null;
				}
				else
				{
					line = "$FINAL SCORE : " + GameApplet.numberFormat.format(RageOfMagicApplet.characters[0].kind);
				}
			}
			
			if (line != null)
			{
				if (line.startsWith("*") || line.startsWith("$"))
				{
					if (lastKind == 1)
						height += RageOfMagicApplet.fonts[1].lineHeight + lineGap;
					height += RageOfMagicApplet.fonts[3].lineHeight + lineGap;
					lastKind = 2;
				}
				else
				{
					height += RageOfMagicApplet.fonts[1].lineHeight + lineGap;
					lastKind = 1;
				}
			}
			
			lineIndex++;
			line = iniFile.getValue(sectionName, "" + lineIndex);
		}
		return height - RageOfMagicApplet.fonts[1].lineHeight + lineGap;
	}
	
	private void drawText()
	{
		String line;
		int posX = RageOfMagicApplet.canvasWidth / 2, posY = (int) scrollPos, lineIndex = 1, lastKind = -1;
		
		line = iniFile.getValue(sectionName, "" + lineIndex);
		while (line != null)
		{
			if (line.equals("{arena-win-p1}"))
			{
				if (RageOfMagicApplet.characters[0].kind == 0)
				{
					line = null;
				}
				else
				{
					line = "$PLAYER 1 SCORE : " + GameApplet.numberFormat.format(RageOfMagicApplet.characters[0].kind);
				}
			}
			else if (line.equals("{arena-win-p2}"))
			{
				if (RageOfMagicApplet.characters[1].kind == 0)
				{
					line = null;
				}
				else
				{
					line = "$PLAYER 2 SCORE : " + GameApplet.numberFormat.format(RageOfMagicApplet.characters[1].kind);
				}
			}
			else if (line.equals("{arena-win-total}"))
			{
				if (RageOfMagicApplet.characters[0].kind == 0 || RageOfMagicApplet.characters[1].kind == 0)
				{
					line = null;
				}
				else
				{
					line = "$COMBINED SCORE : " + GameApplet.numberFormat.format(RageOfMagicApplet.characters[0].kind + RageOfMagicApplet.characters[1].kind);
				}
			}
			else if (line.equals("{arcade-win-p1}"))
			{
				if (RageOfMagicApplet.characters[0].kind == 0)
				{
					line = null;
				}
				else
				{
					line = "$FINAL SCORE : " + GameApplet.numberFormat.format(RageOfMagicApplet.characters[0].kind);
				}
			}
			
			if (line != null)
			{
				
				if (line.startsWith("*"))
				{
					if (lastKind == 1)
						posY += RageOfMagicApplet.fonts[1].lineHeight + lineGap;
					line = line.substring(1);
					RageOfMagicApplet.fonts[3].drawString(RageOfMagicApplet.backBuffer,
						posX - RageOfMagicApplet.fonts[3].measureWidth(line) / 2, posY, line, fadeAlpha);
					posY += RageOfMagicApplet.fonts[3].lineHeight + lineGap;
					lastKind = 3;
				}
				else if (line.startsWith("$"))
				{
					if (lastKind == 1)
						posY += RageOfMagicApplet.fonts[1].lineHeight + lineGap;
					line = line.substring(1);
					RageOfMagicApplet.fonts[2].drawString(RageOfMagicApplet.backBuffer,
						posX - RageOfMagicApplet.fonts[3].measureWidth(line) / 2, posY, line, fadeAlpha);
					posY += RageOfMagicApplet.fonts[2].lineHeight + lineGap;
					lastKind = 2;
				}
				else
				{
					RageOfMagicApplet.fonts[1].drawString(RageOfMagicApplet.backBuffer,
						posX - RageOfMagicApplet.fonts[0].measureWidth(line) / 2, posY, line, fadeAlpha);
					posY += RageOfMagicApplet.fonts[1].lineHeight + lineGap;
					lastKind = 1;
				}
			}
			
			lineIndex++;
			line = iniFile.getValue(sectionName, "" + lineIndex);
		}
	}
	
	private void exitScreen()
	{
		if (returnScreen == null)
		{
			if (chapterMode)
			{
				fadeOffset = -255;
				exiting = true;
				
				if (RageOfMagicApplet.saveLocked)
				{
					if (RageOfMagicApplet.gameMode == 0)
						RageOfMagicApplet.showScreen(new ChapterScreen("arcade", "Chapters", "sc-cliff-1a", RageOfMagicApplet.chapter));
					else if (RageOfMagicApplet.gameMode == 0)
						RageOfMagicApplet.showScreen(new ChapterScreen("arena", "Chapters", "sc-arena-1a", RageOfMagicApplet.chapter));
				}
				else
					RageOfMagicApplet.pushScreen(new HueGradient(20, 0, 0, 0, -255, -255, -255, null));
			}
			else
			{
				RageOfMagicApplet.popScreen();
			}
		}
		else
		{
			if (chapterMode)
				RageOfMagicApplet.showScreen(returnScreen);
			else
				RageOfMagicApplet.resetToScreen(returnScreen);
		}
		RageOfMagicApplet.resetInput();
	}
	
	
}
