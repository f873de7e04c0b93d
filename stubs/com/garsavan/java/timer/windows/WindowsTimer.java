// Stand-in for the GAGE timer library's Windows-only native (JNI) clock, which is not available:
// it reports itself unsupported, so PrecisionTimer falls back to another clock.
package com.garsavan.java.timer.windows;

import com.garsavan.java.timer.ClockSource;

public class WindowsTimer implements ClockSource
{
    public boolean isSupported()
    {
        return false;
    }

    public long getResolution()
    {
        return 1000;
    }

    public long getClockTicks()
    {
        return System.currentTimeMillis();
    }
}
