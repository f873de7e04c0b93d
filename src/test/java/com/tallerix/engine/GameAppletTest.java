/*
 * Checks three static helpers of GameApplet: replacing music, appending a query, and parsing a
 * stored integer list with a fallback.
 */
package com.tallerix.engine;

import static org.junit.Assert.*;

import java.applet.AudioClip;

import org.junit.Test;

public class GameAppletTest {

	/**
	 * A stub clip that only records whether loop is active, so the test can see which clip is
	 * playing.
	 */
	static class Clip implements AudioClip {
		boolean looping;
		public void play() {}
		public void loop() { looping = true; }
		public void stop() { looping = false; }
	}

	@Test
	public void newMusicReplacesTheClipThatIsPlaying() {
		Clip first = new Clip(), second = new Clip();
		GameApplet.setMusic(first);
		GameApplet.playMusic();
		// Setting new music while a clip plays must stop the old clip and loop the new one; null
		// stops it.
		GameApplet.setMusic(second);
		assertFalse(first.looping);
		assertTrue(second.looping);
		GameApplet.setMusic(null);
		assertFalse(second.looping);
	}

	@Test
	public void queryIsAppendedAfterAnExistingQuery() {
		assertEquals("http://h/buy?game=rom", GameApplet.appendQuery("http://h/buy", "game=rom"));
		assertEquals("http://h/buy?ref=a&game=rom", GameApplet.appendQuery("http://h/buy?ref=a", "game=rom"));
		// An existing trailing ampersand is not doubled.
		assertEquals("http://h/buy?ref=a&game=rom", GameApplet.appendQuery("http://h/buy?ref=a&", "game=rom"));
	}

	@Test
	public void storedListWithAWordFallsBackToTheDefault() {
		assertArrayEquals(new int[] {1, 2, 3, 6}, GameApplet.parseIntArrayOr("1,2,3,6", "1,2,3,4"));
		// One non-numeric entry makes the whole default list apply, not just a replacement for
		// that entry.
		assertArrayEquals(new int[] {1, 2, 3, 4}, GameApplet.parseIntArrayOr("1,x,3,6", "1,2,3,4"));
	}
}
