package com.tallerix.engine;

public interface IdResolver 
{
	public int lookupId(String s);
}
