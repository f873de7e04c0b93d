/*
 * Holds one player slot's selection and per-round data: the chosen character kind and palette, the
 * live Fighter and the round counters. The constructor sets the selection, and reset clears only
 * the round data, so kind, palette, team, coins and cursor positions survive between rounds.
 */
package com.tallerix.game.rom;

import java.util.Vector;

class MenuState {

    int page;
    int row;
    int palette;
    int index;
    int selected;
    int team;
    int losses;
    Fighter fighter;
    int coins;
    int column;
    int coinTotal;
    int allyCount;
    int kind;
    Vector allies;
    boolean active;
    String[] labels;
    int[] values;
    int wins;
    int[] items;
    int score;
    boolean finished;

    MenuState(int kind) {
        this.kind = kind;
        palette = 0;
        index = kind;
        selected = kind;
        team = 1;
        coins = 0;
        row = 0;
        column = 0;
        page = 0;
        // items has one counter per entry of GameState.itemCodes, and reset zeroes each of them.
        items = new int[GameState.itemCodes.length];
        labels = new String[10];
        values = new int[10];
        allies = new Vector();
        reset();
    }

    void reset() {
        losses = 0;
        wins = 0;
        score = 0;
        active = false;
        fighter = null;
        allyCount = 0;
        finished = false;
        allies.removeAllElements();
        for (int i = 0; i < items.length; i++) {
            items[i] = 0;
        }

    }

    /**
     * Indexes characterCodes by kind, so kind must be a valid index there.
     */
    String getName() {
        return GameState.characterCodes[kind];
    }

    /**
     * Palette 0 gives the bare code, and palette p > 0 appends "." plus
     * characterPalettes[kind][p-1]; for example, palette 2 uses entry 1.
     */
    String getFullName() {
        String s = GameState.characterCodes[kind];
        if (palette > 0) {
            s = (new StringBuffer()).append(s).append(".").append(GameState.characterPalettes[kind][palette - 1]).toString();
        }
        return s;
    }

    /**
     * Clears fighter because it was built for the old kind or palette and has to be created again.
     */
    void setIndices(int kind, int palette) {
        this.kind = kind;
        this.palette = palette;
        fighter = null;
    }

    void setSelected(int selected) {
        this.selected = selected;
    }

    boolean isFighterAlive() {
        return fighter != null &&
                active &&
                fighter.health > 0.0F;
    }

    /**
     * This is not the negation of isFighterAlive: an active fighter with health at 0 that is not
     * yet flagged dead is neither alive nor ready.
     */
    boolean isReady() {
        return fighter == null ||
                !active ||
                fighter.dead;
    }
}
