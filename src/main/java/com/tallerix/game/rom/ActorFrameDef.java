/*
 * Builds the definition of one actor animation frame, either as a bare one-layer frame from an
 * index or from the "ActorFrame:<index>" section of an INI file. The INI constructor reads damage
 * settings and audio names, then up to seven layer entries, each becoming an ActorFrame built from
 * the same file and section. Optional four-number box entries become coloured SpriteBounds.
 */
package com.tallerix.game.rom;

import java.awt.Color;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.Rect;

class ActorFrameDef
{
    String frameName;
    int damageType;
    int damageTypeCall;
    int damageAction;
    int damageAlign;
    int[] damageHm;
    int[] damageXyj;
    int[] selfDamageHm;
    int[] selfDamageXyj;
    boolean damageConnector;
    String audioNames;
    ActorFrame[] layers;
    SpriteBounds bodyBox;
    SpriteBounds attackBox;
    int boxAttackZ;
    SpriteBounds rangeBox;
    SpriteBounds hurtBox;
    SpriteBounds guardBox;
    
    /**
     * Minimal frame with one layer built from the index alone, no damage data and no boxes;
     * rangeBox keeps its default null.
     */
    ActorFrameDef(final int frameIndex) {
        this.layers = new ActorFrame[1];
        this.layers[0] = new ActorFrame(frameIndex);
        this.damageXyj = null;
        this.selfDamageXyj = null;
        this.bodyBox = null;
        this.attackBox = null;
        this.hurtBox = null;
        this.guardBox = null;
    }
    
    ActorFrameDef(final IniFile ini, final int frameIndex) {
        // The section name is the prefix plus the decimal index, so frame 12 reads from section
        // "ActorFrame:12".
        final String sectionKey = new StringBuffer().append("ActorFrame:").append(frameIndex).toString();
        this.frameName = ini.getValue(sectionKey, "name");
        this.damageType = ini.getIntOr(sectionKey, "dam_type", 0);
        this.damageTypeCall = ini.getIntOr(sectionKey, "dam_type_call", -1);
        this.damageAction = ini.getInt(sectionKey, "dam_action");
        this.damageAlign = ini.getInt(sectionKey, "dam_align");
        this.boxAttackZ = ini.getInt(sectionKey, "box_attack_z");
        this.damageHm = ini.getIntArray(sectionKey, "dam_hm");
        this.damageXyj = ini.getIntArray(sectionKey, "dam_xyj");
        this.selfDamageHm = ini.getIntArray(sectionKey, "dam_self_hm");
        this.selfDamageXyj = ini.getIntArray(sectionKey, "dam_self_xyj");
        this.damageConnector = ini.getBooleanOr(sectionKey, "dam_connector", true);
        this.audioNames = ini.getValue(sectionKey, "audio_names");
        // The array is sized to the highest layer key present among layer1 to layer7, not to how
        // many keys exist: with only layer2 and layer5 present, layerCount is 5.
        int layerCount = 0;
        for (int layer = 0; layer < 7; ++layer) {
            if (ini.hasKey(sectionKey, new StringBuffer().append("layer").append(layer + 1).toString())) {
                layerCount = layer + 1;
            }
        }
        this.layers = new ActorFrame[layerCount];
        // Gaps below the highest layer stay null, so code walking layers must skip null entries;
        // in the example above, indices 0, 2 and 3 are null.
        for (int k = 0; k < layerCount; ++k) {
            if (ini.hasKey(sectionKey, new StringBuffer().append("layer").append(k + 1).toString())) {
                this.layers[k] = new ActorFrame(ini, frameIndex, k + 1);
            }
            else {
                this.layers[k] = null;
            }
        }
        // A box entry must hold at least four integers, used in order as the Rect arguments; a
        // missing key leaves the box null.
        final int[] bodyArr = ini.getIntArray(sectionKey, "box_body");
        if (bodyArr != null) {
            this.bodyBox = new SpriteBounds(new Rect(bodyArr[0], bodyArr[1], bodyArr[2], bodyArr[3]), 256, 272, Color.green);
        }
        else {
            this.bodyBox = null;
        }
        final int[] attackArr = ini.getIntArray(sectionKey, "box_attack");
        if (attackArr != null) {
            this.attackBox = new SpriteBounds(new Rect(attackArr[0], attackArr[1], attackArr[2], attackArr[3]), 256, 272, Color.red);
        }
        else {
            this.attackBox = null;
        }
        final int[] rangeArr = ini.getIntArray(sectionKey, "box_range");
        if (rangeArr != null) {
            this.rangeBox = new SpriteBounds(new Rect(rangeArr[0], rangeArr[1], rangeArr[2], rangeArr[3]), 256, 272, Color.orange);
        }
        else {
            // With no box_range entry, the range box shares the attack box object, and is also
            // null when that is absent.
            this.rangeBox = this.attackBox;
        }
    }
}
