package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;

class SaveData
{
    String saveName;
    int level;
    int world;
    int coins;
    int[] slotCharacter;
    int[] slotOrder;
    int[] slotWins;
    int[] slotLosses;
    int[] slotStamina;
    int[][] slotUpgrades;
    
    SaveData(final String saveName) {
        this.saveName = saveName;
        this.slotCharacter = new int[GameState.characters.length];
        this.slotOrder = new int[GameState.characters.length];
        this.slotWins = new int[GameState.characters.length];
        this.slotLosses = new int[GameState.characters.length];
        this.slotStamina = new int[GameState.characters.length];
        this.slotUpgrades = new int[GameState.characters.length][GameState.itemCodes.length];
        this.resetSlot();
    }
    
    void loadSlot() {
        String[] tokens = GameApplet.splitList(GameState.resolveAffiliate(new StringBuffer().append(this.saveName).append("-save").toString(), (String) null));
        if (tokens == null) {
            this.resetSlot();
            this.saveSlot();
            tokens = GameApplet.splitList(GameState.resolveAffiliate(new StringBuffer().append(this.saveName).append("-save").toString(), (String) null));
        }
        int pos = 0;
        this.level = GameApplet.parseInt(tokens[pos++]);
        this.world = GameApplet.parseInt(tokens[pos++]);
        this.coins = GameApplet.parseInt(tokens[pos++]);
        for (int i = 0; i < GameState.characters.length; ++i) {
            this.slotCharacter[i] = GameApplet.parseIntOr(tokens[pos++], -1);
            this.slotOrder[i] = GameApplet.parseIntOr(tokens[pos++], -1);
            this.slotWins[i] = GameApplet.parseInt(tokens[pos++]);
            this.slotLosses[i] = GameApplet.parseInt(tokens[pos++]);
            this.slotStamina[i] = GameApplet.parseInt(tokens[pos++]);
            for (int k = 0; k < GameState.itemCodes.length; ++k) {
                this.slotUpgrades[i][k] = GameApplet.parseInt(tokens[pos++]);
            }
        }
    }
    
    void saveSlot() {
        String value = new String();
        value = new StringBuffer().append(value).append(this.level).append(",").append(this.world).append(",").append(this.coins).append(",").toString();
        for (int i = 0; i < GameState.characters.length; ++i) {
            value = new StringBuffer().append(value).append(this.slotCharacter[i]).append(",").append(this.slotOrder[i]).append(",").append(this.slotWins[i]).append(",").append(this.slotLosses[i]).append(",").append(this.slotStamina[i]).append(",").toString();
            for (int k = 0; k < GameState.itemCodes.length; ++k) {
                value = new StringBuffer().append(value).append(this.slotUpgrades[i][k]).append(",").toString();
            }
        }
        value = value.substring(0, value.length() - 1);
        // stored as the comma-separated values, a '|' and their checksum
        GameState.setParam(new StringBuffer().append(this.saveName).append("-save").toString(), new StringBuffer().append(value).append("|").append(GameState.checksum.computeCode(value)).toString());
        GameState.saveSettings();
    }
    
    void resetSlot() {
        this.level = 1;
        this.coins = 0;
        if (this.world == 0) {
            this.world = 1;
        }
        for (int i = 0; i < GameState.characters.length; ++i) {
            this.slotCharacter[i] = ((i == 0) ? 1 : -1);
            this.slotOrder[i] = i;
            this.slotWins[i] = 0;
            this.slotLosses[i] = 0;
            this.slotStamina[i] = 10;
            for (int k = 0; k < GameState.itemCodes.length; ++k) {
                this.slotUpgrades[i][k] = 0;
            }
        }
    }
}
