package com.garsavan.java.timer;

/**
 * An interface for clock sources to implement.
 */
public interface ClockSource {

    /**
     * Get the clock's resolution in Hertz (cycles per second).
     * @return The clock's resolution in Hertz (cycles per second).
     */
    public long getResolution();

    /**
     * Get the current clock ticks. This is the most recently read value from
     * the clock.
     * @return The current tick count for the clock.
     */
    public long getClockTicks();

}
