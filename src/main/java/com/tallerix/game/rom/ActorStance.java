package com.tallerix.game.rom;

import com.tallerix.engine.IniFile;

class ActorStance {

    String name;

    int onStand;

    int onHit;

    int onKo;

    int onDeath;


    /**
     * Builds a stance with the same fallbacks the file constructor uses when keys are absent;
     * index is not read here.
     */
    ActorStance(int index) {
        this.name = null;

        this.onStand = 0;
        this.onHit = -1;
        this.onKo = -1;
        this.onDeath = -1;
    }

    ActorStance(IniFile data, int index) {

        // For index 3 every value below is read from section "ActorStance:3".
        String key = "ActorStance:"+index;

        this.name = data.getValue(key, "name");

        this.onStand = data.getIntOr(key, "on_stand", 0);
        this.onHit = data.getIntOr(key, "on_hit", -1);
        this.onKo = data.getIntOr(key, "on_ko", -1);
        this.onDeath = data.getIntOr(key, "on_death", -1);
    }

}
