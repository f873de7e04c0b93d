/*
 * Action that shows its label on the actor when started and, on its first step, hands the actor to
 * the next action in a singly linked chain. append walks the chain with getLast before attaching,
 * so it always adds at the tail, not after this link.
 */
package com.tallerix.engine;

public class ChainLink implements Action 
{	
	private String label;
	private Action next;
	private boolean linked = false;
	private boolean stopped;
	
	public ChainLink(String l)
	{
		label = l;
	}
	
	public Action append(Action a)
	{
		getLast().setNext(a);
		return a;
	}
	
	public Action setNext(Action a)
	{
		next = a;
		return this;
	}
	
	public Action getNext()
	{
		return next;
	}
	
	public Action getLast()
	{
		Action last = this;
		while(last.getNext() != null)
			last = last.getNext();
		return last;
	}
	
	public boolean isDone()
	{
		return true;
	}
	
	public boolean isStopped()
	{
		return stopped;
	}
	
	public void start(Actor a)
	{
		a.setText(label);
		stopped = false;
		
	}
	
	public void step(Actor a)
	{
		if(next != null)
			a.setAction(next);
		else if(linked)
			stopped = true;
	}
}
