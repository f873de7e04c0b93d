package com.garsavan.java.timer.nanotimer;

import com.garsavan.java.timer.ClockSource;

/**
 * This is the Java 1.5 <code>System.nanoTime</code> timer.
 */
public class NanoClock implements ClockSource
{
	/**
	 * Checks to see if the clock is supported by checking the Java
	 * specification version. 1.5 and above is required.
	 * @return True if nanoTime is supported.
	 */
    public boolean isSupported()
    {
        // "1.8" is cut to "8", while "11" is left as is. Both parse to at least 5, and "1.4" gives
        // 4.
        String vm = System.getProperty("java.specification.version");
        if(vm.startsWith("1."))
            vm = vm.substring(2);
        if(Integer.parseInt(vm) >= 5)
        	return true;
        return false;
    }

    public long getClockTicks()
    {
        return System.nanoTime();
    }

    /**
     * Get the resolution - always 1000000000.
     * @return 1000000000.
     */
    public long getResolution()
	{
    	// nanoTime counts nanoseconds, so there are 10^9 ticks per second.
    	return 1000000000;
	}
}
