/*
 * Declares one callback that takes a command string and returns an int result.
 */
package com.tallerix.engine;

public interface IdResolver 
{
	public int handleCommand(String s);
}
