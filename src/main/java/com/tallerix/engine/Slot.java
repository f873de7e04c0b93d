/*
 * Holds one input slot's state: two axis values and three boolean flags, plus a name and index
 * used for display. The query methods read that state, and reset clears it.
 */
package com.tallerix.engine;

public class Slot {
    public String name;
    public String description;

    public int index;
    public int xAxis;
    public int yAxis;
    /**
     * Always length 3, and every method relies on that.
     */
    public boolean[] flags;

    public Slot(int _index) {
        name = null;
        index = _index;
        flags = new boolean[3];
        reset();
    }

    /**
     * A new flags array is made, so changes to the copy do not reach the source.
     */
    public Slot(Slot other) {
        name = other.name;
        description = other.description;
        index = other.index;
        xAxis = other.xAxis;
        yAxis = other.yAxis;
        flags = new boolean[3];
        for (int i = 0; i < flags.length; ++i) flags[i] = other.flags[i];
    }

    //// LOGIC
    public boolean hasAnyFlag() {
        for (int i = 0; i < 3; ++i) if (flags[i]) return true;
        return false;
    }

    /**
     * All three set gives 3; otherwise the highest set index is returned, so {true,false,true}
     * gives 2, and none gives -1.
     */
    public int getHighestFlag() {
        if (flags[0] && flags[1] && flags[2]) return 3;
        if (flags[2]) return 2;
        if (flags[1]) return 1;
        if (flags[0]) return 0;
        return -1;
    }

    public boolean isPressed() {
        // The exact opposite of isClear.
        if (xAxis == 0 && yAxis == 0 && !hasAnyFlag()) return false;
        return true;
    }

    public boolean isClear() {
        for (int i = 0; i < 3; ++i) if (flags[i]) return false;
        if (xAxis == 0 && yAxis == 0) return true;
        return false;
    }

    //// ACTIONS
    public void reset() {
        yAxis = 0;
        xAxis = 0;
        for (int i = 0; i < flags.length; ++i) flags[i] = false;
    }

    public String toString() {
        if (name != null) return name + " (" + index + ")";
        return "Unknown";
    }
}
