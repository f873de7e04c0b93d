package com.garsavan.java.timer;

import com.garsavan.java.timer.nanotimer.NanoClock;
import com.garsavan.java.timer.windows.WindowsTimer;

/**
 * PrecisionTimer represents a single timer. The timer is started and stopped
 * using {@link #start} and {@link #stop} and can be queried while running to
 * find out how long it has been counting using {@link #getElapsed}. If the
 * timer is restarted after being stopped it begins counting again at zero.
 */
public class PrecisionTimer
{
    /**
     * Shared by every timer. Zero means no clock has been picked yet, so the constructor and both
     * static getters call selectClock when they see it.
     */
    private static long ticksPerUnit;
    private long startTicks = 0;
    private long elapsedTicks = 0;
    private boolean running = false;
    private static ClockSource clock;

    /**
     * Create a PrecisionTimer, using the most accurate method supported by the
     * current platform/JVM to measure time.
     */
    public PrecisionTimer()
    {
        // Only the first timer pays for clock selection. Later instances reuse the static clock
        // and divisor.
        if(ticksPerUnit == 0)
            selectClock();
    }

    /**
     * Sort out which clock source to use based on current platform and JVM.
     */
    private static void selectClock()
    {
        long startMillis, t;
        startMillis = t = System.currentTimeMillis();

        // This instance only answers isSupported. A new NanoClock becomes the clock.
        NanoClock nc = new NanoClock();
        if(nc.isSupported())
        {
            System.out.println("1.5 NanoTimer selected.");
            clock = new NanoClock();
            ticksPerUnit = 1;
        }
        else
        {
            WindowsTimer w = new WindowsTimer();
            if(w.isSupported())
            {
                clock = new WindowsTimer();
                ticksPerUnit = 1;
            }
            else
            {
                // Measure the granularity of the system timer, keeping the smaller of two samples
                while(t == startMillis)
                    t = System.currentTimeMillis();

                // The first step of the millisecond clock. For example, if currentTimeMillis
                // advances in 15 or 16 ms jumps, the smaller of the two samples, 15, is kept.
                ticksPerUnit = (t - startMillis);

                startMillis = t = System.currentTimeMillis();

                while(t == startMillis)
                    t = System.currentTimeMillis();

                if(t-startMillis < ticksPerUnit)
                    ticksPerUnit = t-startMillis;
            }
        }
    }

    /**
     * Get the current clock ticks from the selected clock source, or the
     * system time in milliseconds if no clock source is in use.
     * @return A count of the current ticks.
     */
    private long currentTicks()
    {
        // clock is null only on the millisecond path. There the ticks are milliseconds, and
        // getElapsed divides them by the measured granularity.
        if(clock != null)
            return clock.getClockTicks();

        return System.currentTimeMillis();
    }

    /**
     * Start the timer running. It will count until stopped or re-started.
     */
    public void start()
    {
        long t, s;

        // Spins until the clock ticks over, so startTicks lands on a tick edge rather than partway
        // through one.
        s = t = currentTicks();

        elapsedTicks = 0;
        running = true;
        // Wait for the clock to advance before taking the start value
        while(t == s)
            t = currentTicks();

        startTicks = currentTicks();
    }

    /**
     * Get the elapsed time. If the timer is running this returns the amount of
     * time counted so far, if the timer is stopped it returns the value
     * for the period that the timer was running before being stopped.
     * @return The number of ticks that the timer was running.
     */
    public long getElapsed()
    {
        // Recomputed only while running. Once stopped, the last value stays fixed.
        if(running)
            elapsedTicks = (currentTicks()-startTicks)/ticksPerUnit;
        return elapsedTicks;
    }

    /**
     * Stop the timer. The value returned by {@link #getElapsed}
     * will now remain at the current value until the clock is restarted with
     * {@link #start}. Calling start again will zero the elapsed count.
     */
    public void stop()
    {
        // Must run before running is cleared, or the final count would never be recorded.
        getElapsed();
        running = false;
    }

    /**
     * Call yield() until the requested number of ticks have elapsed on
     * this timer. Uses {@link #getElapsed}.
     * @param ticks The number of ticks to wait.
     * @throws IllegalStateException When the timer is not running.
     */
    public void waitFor(long ticks) throws IllegalStateException
    {
        // The wait is relative to the count at call time. With start 100 and ticks 50, it yields
        // until getElapsed reaches 150.
        long start = getElapsed();
        if(!running)
            throw new IllegalStateException("Timer not running!");
        while( getElapsed() < (start+ticks) )
            Thread.yield();
    }

    /**
     * Get the divisor applied to the clock ticks by <code>getElapsed()</code>.
     * This is 1 when a high precision clock source is in use, otherwise it is
     * the measured granularity of the system timer in milliseconds.
     * @return The number of clock ticks per elapsed unit.
     */
    public static long getTicksPerUnit()
    {
        if(ticksPerUnit == 0)
            selectClock();
        return ticksPerUnit;
    }

    /**
     * Get the resolution of the timer in Hertz. This returns the clock source's
     * resolution if one is in use, otherwise 1000 divided by the measured
     * granularity of the system timer.
     * @return The clock resolution in Hertz (cycles per second).
     */
    public static long getResolution()
    {
        if(ticksPerUnit == 0)
            selectClock();
        if(clock != null)
            return clock.getResolution();
        // Integer division: a 15 ms granularity gives 1000/15 = 66 Hz.
        return 1000/getTicksPerUnit();
    }

}
