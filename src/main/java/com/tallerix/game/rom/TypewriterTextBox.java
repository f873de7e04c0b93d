/*
 * Reveals a string one character at a time, then waits for a press before finishing and passing
 * the actor to the next chained action. The constructor word-wraps the expanded text to maxWidth
 * with font 2 and joins lines with '|'. Commands to the owner turn an arrow off while typing and
 * on while waiting.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Action;
import com.tallerix.engine.Actor;
import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IdResolver;
import com.tallerix.engine.Slot;

class TypewriterTextBox implements Action {
	private final int stateTyping = 0;
	private final int stateWaiting = 1;
	private final int stateDone = 3;

	private String text;
	private Action nextElement;
	private boolean dismissOnFinish = false;
	private IdResolver owner;

	private int state;
	private int tickCount;
	private int visibleChars;
	private int lastPage;
	private String[] pages;
	private boolean finished;
	private boolean dismissed;
	private int maxWidth;
	private int linesPerPage;

	public TypewriterTextBox(IdResolver owner, int maxWidth,
			int linesPerPage, String str) {
		String[] t;
		String temp;
		int length, tempLength;

		this.owner = owner;
		this.maxWidth = maxWidth;
		this.linesPerPage = linesPerPage;

		if (str == null) {
			text = "";
			pages = null;
			return;
		}

		if (str.length() == 0) {
			text = "";
			pages = null;
			return;
		}

		t = GameApplet.splitTokens(GameState.expandTextTokens(str), " ");

		text = new String();

		temp = new String();
		length = 0;

		// A word after the first on a line is measured with its leading space; if it would pass
		// maxWidth, the line closes and the word starts the next line without the space. A single
		// word wider than maxWidth still fills a line alone.
		for (int i = 0; i < t.length; i++) {
			String token = t[i];

			if (temp.length() > 0)
				token = " " + token;

			tempLength = GameState.fonts[2].measure(token);

			if (temp.length() > 0 && length + tempLength > maxWidth) {
				text = text + temp + "|";
				temp = "";
				length = 0;
				token = t[i];
				tempLength = GameState.fonts[2].measure(token);
			}

			temp = temp + token;
			length += tempLength;
		}

		text = text + temp;

		pages = GameApplet.splitTokens(text, "|");
	}

	public Action append(Action n) {
		getLast().setNext(n);
		return n;
	}

	public Action setNext(Action n) {
		nextElement = n;
		return this;
	}

	public Action getNext() {
		return nextElement;
	}

	public Action getLast() {
		Action current = this;

		while (current.getNext() != null)
			current = current.getNext();

		return current;
	}

	public boolean isDone() {
		return finished;
	}

	public boolean isStopped() {
		return dismissed;
	}

	/**
	 * Null or empty input leaves pages null, so the box clears the actor's text and goes straight
	 * to done.
	 */
	public void start(Actor actor) {
		tickCount = 0;
		visibleChars = 0;
		finished = false;
		dismissed = false;

		owner.handleCommand("set-arrow-off");
		lastPage = 0;

		if (pages != null) {
			state = stateTyping;
			lastPage = pages.length - linesPerPage;

			if (lastPage < 0)
				lastPage = 0;
		} else {
			actor.setText(null);
			state = stateDone;
		}
	}

	public void step(Actor actor) {
		Slot slot;

		if (state == stateTyping) {
			int offset, lineCount;

			offset = 0;
			lineCount = 1;

			while (offset < visibleChars) {
				if (text.charAt(offset) == '|')
					lineCount++;

				offset++;
			}

			actor.setText(text.substring(0, visibleChars));
			slot = GameState.takeNextPress();

			if (slot != null) {
				if (slot.hasAnyFlag()) {
					owner.handleCommand("set-arrow-on");
					state = stateWaiting;
				}
			} else {
				// A character appears every typeDelays[typeRate] + 1 ticks, because the count must
				// exceed the delay; a delay of 2 reveals one every third step.
				tickCount++;
				if (tickCount > GameState.typeDelays[GameState.typeRate]) {
					visibleChars++;
					tickCount = 0;

					// Waiting starts once visibleChars passes the text length, one tick after the
					// last character shows, so substring stays in range.
					if (visibleChars > text.length()) {
						state = stateWaiting;
						GameState.playAudioResource("blip");
						owner.handleCommand("set-arrow-on");
					}
				}
			}
		} else if (state == stateWaiting) {
			actor.setText(text);
			slot = GameState.takeNextPress();

			if (slot != null) {
				if (slot.hasAnyFlag()) {
					state = stateDone;
					GameState.playAudioResource("click");
				}
			}
		} else if (state == stateDone) {
			// If no action is chained, the box marks itself stopped only when dismissOnFinish is
			// set.
			owner.handleCommand("set-arrow-off");

			if (nextElement != null) {
				actor.setAction(nextElement);
			} else if (dismissOnFinish) {
				dismissed = true;
			}

			finished = true;
		}
	}
}
