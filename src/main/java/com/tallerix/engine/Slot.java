package com.tallerix.engine;

public class Slot {
    public String name;
    public String description;

    public int level;
    public int progress;
    public int bonus;
    public boolean[] flags;

    public Slot(int _level) {
        name = null;
        level = _level;
        flags = new boolean[3];
        reset();
    }

    public Slot(Slot other) {
        name = other.name;
        description = other.description;
        level = other.level;
        progress = other.progress;
        bonus = other.bonus;
        flags = new boolean[3];
        for (int i = 0; i < flags.length; ++i) flags[i] = other.flags[i];
    }

    //// LOGIC
    public boolean hasAnyFlag() {
        for (int i = 0; i < 3; ++i) if (flags[i]) return true;
        return false;
    }

    public int getHighestFlag() {
        if (flags[0] && flags[1] && flags[2]) return 3;
        if (flags[2]) return 2;
        if (flags[1]) return 1;
        if (flags[0]) return 0;
        return -1;
    }

    public boolean hasProgress() {
        if (progress == 0 && bonus == 0 && !hasAnyFlag()) return false;
        return true;
    }

    public boolean isClear() {
        for (int i = 0; i < 3; ++i) if (flags[i]) return false;
        if (progress == 0 && bonus == 0) return true;
        return false;
    }

    //// ACTIONS
    public void reset() {
        bonus = 0;
        progress = 0;
        for (int i = 0; i < flags.length; ++i) flags[i] = false;
    }

    public String toString() {
        if (name != null) return name + " (" + level + ")";
        return "Unknown";
    }
}
