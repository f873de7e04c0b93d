/*
 * Holds one named save: level, world and a bonus count, plus for each entry of
 * GameState.characters an active flag, kind, palette, score, coins and one count per item code.
 * saveSlot flattens these into comma-separated integers and stores them under the setting
 * "<name>-save". loadSlot reads that setting back in the same order, first writing a default save
 * when none exists. The array sizes are fixed at construction from GameState.characters and
 * GameState.itemCodes.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;

class SaveData
{
    String saveName;
    int level;
    int world;
    int bonusCount;
    int[] slotActive;
    int[] slotKind;
    int[] slotPalette;
    int[] slotScore;
    int[] slotCoins;
    int[][] slotItems;
    
    /**
     * Starts from defaults without reading or writing the stored setting; world is still 0 here,
     * so resetSlot sets it to 1.
     */
    SaveData(final String saveName) {
        this.saveName = saveName;
        this.slotActive = new int[GameState.characters.length];
        this.slotKind = new int[GameState.characters.length];
        this.slotPalette = new int[GameState.characters.length];
        this.slotScore = new int[GameState.characters.length];
        this.slotCoins = new int[GameState.characters.length];
        this.slotItems = new int[GameState.characters.length][GameState.itemCodes.length];
        this.resetSlot();
    }
    
    void loadSlot() {
        // A null result is taken as no save: defaults are written, then read back, so the parse
        // below has tokens to work on.
        String[] tokens = GameApplet.splitList(GameState.resolveAffiliate(new StringBuffer().append(this.saveName).append("-save").toString(), (String) null));
        if (tokens == null) {
            this.resetSlot();
            this.saveSlot();
            tokens = GameApplet.splitList(GameState.resolveAffiliate(new StringBuffer().append(this.saveName).append("-save").toString(), (String) null));
        }
        // The token order matches saveSlot: three header values, then for each character five
        // values and its item counts. With 2 characters and 3 item codes that is 3 + 2 × (5 + 3) =
        // 19 tokens.
        int pos = 0;
        this.level = GameApplet.parseInt(tokens[pos++]);
        this.world = GameApplet.parseInt(tokens[pos++]);
        this.bonusCount = GameApplet.parseInt(tokens[pos++]);
        for (int i = 0; i < GameState.characters.length; ++i) {
            // Only the active flag and the kind fall back to -1 when a token does not parse.
            this.slotActive[i] = GameApplet.parseIntOr(tokens[pos++], -1);
            this.slotKind[i] = GameApplet.parseIntOr(tokens[pos++], -1);
            this.slotPalette[i] = GameApplet.parseInt(tokens[pos++]);
            this.slotScore[i] = GameApplet.parseInt(tokens[pos++]);
            this.slotCoins[i] = GameApplet.parseInt(tokens[pos++]);
            for (int k = 0; k < GameState.itemCodes.length; ++k) {
                this.slotItems[i][k] = GameApplet.parseInt(tokens[pos++]);
            }
        }
    }
    
    void saveSlot() {
        String value = new String();
        value = new StringBuffer().append(value).append(this.level).append(",").append(this.world).append(",").append(this.bonusCount).append(",").toString();
        for (int i = 0; i < GameState.characters.length; ++i) {
            value = new StringBuffer().append(value).append(this.slotActive[i]).append(",").append(this.slotKind[i]).append(",").append(this.slotPalette[i]).append(",").append(this.slotScore[i]).append(",").append(this.slotCoins[i]).append(",").toString();
            for (int k = 0; k < GameState.itemCodes.length; ++k) {
                value = new StringBuffer().append(value).append(this.slotItems[i][k]).append(",").toString();
            }
        }
        // Drops the trailing comma left by the last append.
        value = value.substring(0, value.length() - 1);
        // stored as the comma-separated values, a '|' and their checksum
        GameState.setParam(new StringBuffer().append(this.saveName).append("-save").toString(), new StringBuffer().append(value).append("|").append(GameState.checksum.computeCode(value)).toString());
        GameState.saveSettings();
    }
    
    void resetSlot() {
        this.level = 1;
        this.bonusCount = 0;
        // World is kept across resets unless it is still 0.
        if (this.world == 0) {
            this.world = 1;
        }
        for (int i = 0; i < GameState.characters.length; ++i) {
            // Only character slot 0 starts active (1) and the rest start at -1; each slot's kind
            // equals its index, and every slot starts with 10 coins and no items.
            this.slotActive[i] = ((i == 0) ? 1 : -1);
            this.slotKind[i] = i;
            this.slotPalette[i] = 0;
            this.slotScore[i] = 0;
            this.slotCoins[i] = 10;
            for (int k = 0; k < GameState.itemCodes.length; ++k) {
                this.slotItems[i][k] = 0;
            }
        }
    }
}
