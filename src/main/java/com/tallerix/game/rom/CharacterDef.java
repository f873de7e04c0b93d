/*
 * Builds an actor definition from the ini text at resource/actor/<name>.ini. The array sizes come
 * from the count keys in section ActorMain, and each slot i is filled from a section named like
 * "ActorType:i", "ActorFrame:i" and so on. A missing section leaves null in the types, actions and
 * scripts arrays, while frames and stances fall back to an object built from the index alone, so
 * those two arrays hold no nulls. Rectangles from an optional ActorBound section are built as
 * well, and progress is logged at the start, after each non-empty array and at the end.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.IniFile;
import com.tallerix.engine.Rect;

class CharacterDef {

    String id;
    ActorType[] types;
    ActorAction[] actions;
    ActorFrameDef[] frames;
    ActorStance[] stances;
    ActorScript[] scripts;
    Rect[] bounds;

    CharacterDef(String actorName) {
        this.id = actorName;
        String mainSection = "ActorMain";
        GameState.logStatus(new StringBuffer().append("Actor: ").append(actorName).append(" START").toString());
        IniFile ini = new IniFile(GameState.readText(new StringBuffer().append("resource/actor/").append(actorName).append(".ini").toString()));

        // Overwrites the name passed in with the file's own id value, so the id can differ from
        // the file name.
        this.id = ini.getValue(mainSection, "id");
        // The counts are used directly as array lengths; a negative count makes the array
        // allocation throw NegativeArraySizeException, and a zero count skips that loop and its
        // log line.
        this.types = new ActorType[ini.getInt(mainSection, "actor_type_count")];
        this.actions = new ActorAction[ini.getInt(mainSection, "actor_action_count")];
        this.frames = new ActorFrameDef[ini.getInt(mainSection, "actor_frame_count")];
        this.stances = new ActorStance[ini.getInt(mainSection, "actor_stance_count")];
        this.scripts = new ActorScript[ini.getInt(mainSection, "actor_script_count")];


        // One index variable is reused by every loop below, each of which resets it to 0.
        int i;


        for (i = 0; i < this.types.length; ++i) {
            if (ini.hasSection(new StringBuffer().append("ActorType:").append(i).toString())) {
                this.types[i] = new ActorType(ini, i);
            } else {
                this.types[i] = null;
            }
        }

        if (this.types.length > 0) {
            GameState.logStatus(new StringBuffer().append("Actor: ").append(actorName).append(" types [").append(this.types.length).append("]").toString());
        }


        for (i = 0; i < this.actions.length; ++i) {
            if (ini.hasSection(new StringBuffer().append("ActorAction:").append(i).toString())) {
                this.actions[i] = new ActorAction(ini, i);
            } else {
                this.actions[i] = null;
            }
        }

        if (this.actions.length > 0) {
            GameState.logStatus(new StringBuffer().append("Actor: ").append(actorName).append(" actions [").append(this.actions.length).append("]").toString());
        }


        // Unlike types and actions, a frame slot without a section still gets a default
        // ActorFrameDef, so code indexing frames never sees null.
        for (i = 0; i < this.frames.length; ++i) {
            if (ini.hasSection(new StringBuffer().append("ActorFrame:").append(i).toString())) {
                this.frames[i] = new ActorFrameDef(ini, i);
            } else {
                this.frames[i] = new ActorFrameDef(i);
            }
        }
        if (this.frames.length > 0) {
            GameState.logStatus(new StringBuffer().append("Actor: ").append(actorName).append(" frames [").append(this.frames.length).append("]").toString());
        }


        // Stances follow the same fallback rule as frames.
        for (i = 0; i < this.stances.length; ++i) {
            if (ini.hasSection(new StringBuffer().append("ActorStance:").append(i).toString())) {
                this.stances[i] = new ActorStance(ini, i);
            } else {
                this.stances[i] = new ActorStance(i);
            }
        }

        if (this.stances.length > 0) {
            GameState.logStatus(new StringBuffer().append("Actor: ").append(actorName).append(" stances [").append(this.stances.length).append("]").toString());
        }


        for (i = 0; i < this.scripts.length; ++i) {
            if (ini.hasSection(new StringBuffer().append("ActorScript:").append(i).toString())) {
                this.scripts[i] = new ActorScript(ini, i);
            } else {
                this.scripts[i] = null;
            }
        }
        if (this.scripts.length > 0) {
            GameState.logStatus(new StringBuffer().append("Actor: ").append(actorName).append(" scripts [").append(this.scripts.length).append("]").toString());
        }


        // Without an ActorBound section, bounds stays null rather than becoming an empty array.
        if (ini.hasSection("ActorBound")) {
            this.bounds = new Rect[ini.getInt("ActorBound", "count")];
            for (i = 0; i < this.bounds.length; ++i) {
                // The keys are 1-based while the array is 0-based: with count 2, key box1 fills
                // bounds[0] and key box2 fills bounds[1].
                int[] box = ini.getIntArray("ActorBound", new StringBuffer().append("box").append(i + 1).toString());

                // Each box entry needs at least four integers; a shorter array throws
                // ArrayIndexOutOfBoundsException.
                this.bounds[i] = new Rect(box[0], box[1], box[2], box[3]);
            }
            GameState.logStatus(new StringBuffer().append("Actor: ").append(actorName).append(" bounds [").append(this.bounds.length).append("]").toString());
        }


        GameState.logStatus(new StringBuffer().append("Actor: ").append(actorName).append(" END").toString());
    }
}
