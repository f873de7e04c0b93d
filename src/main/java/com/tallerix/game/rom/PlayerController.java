/*
 * Turns one player's controller state into the fighter's next action each time getState is called.
 * The input slot is read into a code from 0 to 17, a four-entry history of code changes spots
 * double taps, and the code, mirrored when needed, indexes the keyActions table of the fighter's
 * current action. setDataSource binds the fighter and clears the history through resume. The
 * remaining GameScreen methods do nothing, and isFinished is always true.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Slot;

class PlayerController implements GameScreen
{
	
	/**
	 * History length, and how many idle calls in a row are recorded as one 0 entry.
	 */
	private final int historySize = 4;
	private final int repeatThreshold = 3;
	
	int playerIndex, moveHistory[], idleCount;
	boolean comboTriggered;
	Fighter owner;
	
	
	PlayerController(int pindex)
	{
		playerIndex = pindex;
		moveHistory = new int[historySize];
		int g;
		for (g = 0; g < historySize; g++)
			moveHistory[g] = -1;
		comboTriggered = false;
	}
	
	/**
	 * Shifts the history one place older, dropping the oldest entry, and puts action in slot 0.
	 */
	private void pushMove(int action)
	{
		for (int g = historySize - 1; g > 0; g--)
			moveHistory[g] = moveHistory[g - 1];
		moveHistory[0] = action;
	}
	
	public void setDataSource(Fighter data)
	{
		owner = data;
		resume();
	}
	
	public void start()
	{
	}
	
	public void stop()
	{
	}
	
	public void resume()
	{
		comboTriggered = false;
		for (int g = 0; g < moveHistory.length; g++)
			moveHistory[g] = 0;
	}
	
	public int getState()
	{
		ActorAction data = owner.def.actions[owner.actionIndex];
		
		if (data.keyActions == null)
		{
			return -1;
		}
		
		// Read current input and decide on the next move.
		int action = 0;
		// Buttons take priority over directions, and combined buttons over single ones; directions
		// are numbered 1 to 8 going round from yAxis -1 through xAxis 1, and 0 means nothing is
		// held.
		Slot slot = GameState.readInput(GameState.characters[playerIndex].selected);
		
		// Check if any buttons have been pressed.
		if (slot.flags[0] && slot.flags[1] && slot.flags[2])
			action = 17;
		else if (slot.flags[0] && slot.flags[1])
			action = 16;
		else if (slot.flags[2])
			action = 15;
		else if (slot.flags[1])
			action = 14;
		else if (slot.flags[0])
			action = 13;
		else if ((slot.xAxis == 1) && (slot.yAxis == -1))
			action = 2;
		else if ((slot.xAxis == -1) && (slot.yAxis == -1))
			action = 8;
		else if ((slot.xAxis == 1) && (slot.yAxis == 1))
			action = 4;
		else if ((slot.xAxis == -1) && (slot.yAxis == 1))
			action = 6;
		else if (slot.xAxis == 1)
			action = 3;
		else if (slot.xAxis == -1)
			action = 7;
		else if (slot.yAxis == -1)
			action = 1;
		else if (slot.yAxis == 1)
			action = 5;
		
		// Idle is recorded once per 3 idle calls; a held code is recorded only when it differs
		// from the newest entry, so holding a direction adds a single entry.
		if (action == 0)
		{
			idleCount++;
			if (idleCount >= repeatThreshold)
			{
				pushMove(0);
				idleCount = 0;
			}
		}
		else if (action != moveHistory[0])
		{
			pushMove(action);
			idleCount = 0;
		}
		
		// Look for double up/down/left/right movements.
		if ((moveHistory[0] == 3) && (moveHistory[1] == 0)
				&& (moveHistory[2] == 3) && (moveHistory[3] == 0))
		{
			// History 3, 0, 3, 0 (newest first) means press, idle, press again, so a double tap of
			// 3 becomes 11, of 7 becomes 12, of 1 becomes 9 and of 5 becomes 10. Slot 0 is set to
			// -1 so the pattern fires once, and on the next call comboTriggered clears slot 0
			// again, so a still-held press does not match.
			action = 11;
			moveHistory[0] = -1;
			comboTriggered = true;
		}
		else if ((moveHistory[0] == 7) && (moveHistory[1] == 0)
				&& (moveHistory[2] == 7) && (moveHistory[3] == 0))
		{
			action = 12;
			moveHistory[0] = -1;
			comboTriggered = true;
		}
		else if ((moveHistory[0] == 1) && (moveHistory[1] == 0)
				&& (moveHistory[2] == 1) && (moveHistory[3] == 0))
		{
			action = 9;
			moveHistory[0] = -1;
			comboTriggered = true;
		}
		else if ((moveHistory[0] == 5) && (moveHistory[1] == 0)
				&& (moveHistory[2] == 5) && (moveHistory[3] == 0))
		{
			action = 10;
			moveHistory[0] = -1;
			comboTriggered = true;
		}
		else if (comboTriggered)
		{
			moveHistory[0] = -1;
			comboTriggered = false;
		}
		
		// Reverse the action in case player is facing left.
		if ((data.keyFace == 0) && (owner.facing == -1))
		{
			// With keyFace 0 and the fighter facing -1, horizontal codes and the two horizontal
			// double taps swap sides.
			if (action == 2)
				action = 8;
			else if (action == 8)
				action = 2;
			else if (action == 4)
				action = 6;
			else if (action == 6)
				action = 4;
			else if (action == 3)
				action = 7;
			else if (action == 7)
				action = 3;
			else if (action == 11)
				action = 12;
			else if (action == 12)
				action = 11;
		}
		
		
		return data.keyActions[action];
	}
	
	public void update()
	{
	}
	
	public void setAction(int action)
	{
	}
	
	public void setKeyQueue(String keys)
	{
	}
	
	public boolean isFinished()
	{
		return true;
	}
	
	public void moveTo(int facing, int x, int y)
	{
	}
	
	public void moveRelativeTo(int facing, int dx, int dy)
	{
	}
	
	public void moveRelativeToActor(String actorName, int facing, int x, int y)
	{
	}
	
	public void moveNearActor(String actorName, int distance)
	{
	}
	
}
