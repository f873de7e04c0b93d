package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;
import com.tallerix.engine.IniFile;

/**
 * Settings of one actor action, read from its section of an ini file
 *
 */
class ActorAction {

    /* Name of the action */
    String name;
    /* Title of the action */
    String title;
    /* The type of the action */
    int actionType;
    /* The body-type used while doing the action */
    int bodyType;
    /* The cost of the action */
    int[] costHms;
    /* The friction factor while doing the action */
    float frictionPct;
    /* The gravity added while doing the action */
    float gravityAdd;
    /* Vulnerability while doing the action */
    int vulnerability;
    /* How the actor's face changes */
    int changeFace;
    /* Face setting for key input */
    int keyFace;

    /* ANIMATION */
    /* If the animation should be reset each time the type is reassigned */
    boolean animateReset;
    /* Loop mode of the animation */
    int animateLoop;
    /* The frame-nr where the animation repeats from */
    int animateRepeatAt;
    /* The animation frames */
    int[] animateFrames;
    /* The starting animation index */
    int animateIndex;
    /* The animation speed factor */
    float animateSpeed;

    /* SPACE, MOVEMENT AND SPEED */
    /* How the actor will move while doing the action */
    int moveType;
    /* If the movement should be reset */
    boolean moveReset;
    /* Movement values for x, y and jump */
    float[] moveXyj;

    /* AUDIO AND EFFECTS */
    /* If the already playing sounds should be stopped or not */
    boolean audioStop;
    /* Names of the sounds of the action */
    String audioNames;

    /* ACTION CHAINING, MAPPING AND EVENTS */
    /* The action to follow when the actor is blocked */
    int onBlocked;
    /* The action to follow on contact */
    int onContact;
    /* The action to follow when the action is done */
    int onDone;
    /* The action to follow when the actor has stopped */
    int onStopped;
    /* The action to follow when the actor has landed */
    int onLand;
    /* The action to follow on failure */
    int onFailure;
    /* The action to follow when the actor picks up an item */
    int onPickup;
    /* Follow-up actions for each key input, or null if none is set */
    int[] keyActions;

    /* SCRIPTING, EFFECTS AND PARTICLE-EFFECTS */
    /* The effect of the action */
    int actionEffect;
    /* The stance of the action */
    int actionStance;
    /* The scene effect of the action */
    int sceneEffect;
    /* The size of the screen quake */
    int sceneQuakeSize;
    /* Number of hue steps in the scene */
    int sceneHueSteps;
    /* The bounce factor */
    float bouncePct;
    /* Scene call of the action */
    int sceneCall;

    /* TYPE CALLS */
    int typeCall;
    int typeCallParticle;

    /* AI-ATTRIBUTES */
    int aiRangeFrame;

    /**
     * Reads the action from its section in the ini file
     */
    ActorAction(IniFile ini, int index) {
        // The section name is "ActorAction:" plus the index, e.g. index 3 reads section
        // "ActorAction:3".
        String sec = "ActorAction:" + index;

        name = ini.getValue(sec, "name");
        title = ini.getValue(sec, "title");
        actionType = ini.getInt(sec, "action_type");
        bodyType = ini.getIntOr(sec, "body_type", 0);
        costHms = ini.getIntArray(sec, "cost_hms");
        // If friction_pct is absent it reads as 1.0, like animate_speed below; an absent body_type
        // reads as 0.
        frictionPct = ini.getFloatOr(sec, "friction_pct", 1.0f);
        gravityAdd = ini.getFloat(sec, "gravity_add");
        vulnerability = ini.getInt(sec, "vulnerability");
        changeFace = ini.getInt(sec, "change_face");
        keyFace = ini.getInt(sec, "key_face");
        // If absent, animate_reset defaults to true and animate_loop to 1.
        animateReset = ini.getBooleanOr(sec, "animate_reset", true);
        animateLoop = ini.getIntOr(sec, "animate_loop", 1);
        animateRepeatAt = ini.getInt(sec, "animate_repeat_at");
        animateFrames = ini.getIntArray(sec, "animate_frames");
        animateIndex = ini.getInt(sec, "animate_index");
        animateSpeed = ini.getFloatOr(sec, "animate_speed", 1.0f);
        moveType = ini.getInt(sec, "move_type");
        moveReset = ini.getBoolean(sec, "move_reset");
        moveXyj = ini.getFloatArray(sec, "move_xyj");
        audioStop = ini.getBoolean(sec, "audio_stop");
        audioNames = ini.getValue(sec, "audio_names");
        // Follow-up ids default to -1 when absent, and -1 means no follow-up. The scene, type and
        // AI calls below use the same default.
        onBlocked = ini.getIntOr(sec, "on_blocked", -1);
        onContact = ini.getIntOr(sec, "on_contact", -1);
        onDone = ini.getIntOr(sec, "on_done", -1);
        onStopped = ini.getIntOr(sec, "on_stopped", -1);
        onLand = ini.getIntOr(sec, "on_land", -1);
        onFailure = ini.getIntOr(sec, "on_failure", -1);
        onPickup = ini.getIntOr(sec, "on_pickup", -1);
        actionStance = ini.getInt(sec, "action_stance");
        actionEffect = ini.getInt(sec, "action_effect");
        sceneEffect = ini.getInt(sec, "scene_effect");
        sceneQuakeSize = ini.getInt(sec, "scene_quake_size");
        sceneHueSteps = ini.getInt(sec, "scene_hue_steps");
        // bounce_pct defaults to 0.0 when absent.
        bouncePct = ini.getFloatOr(sec, "bounce_pct", 0.0f);
        sceneCall = ini.getIntOr(sec, "scene_call", -1);
        typeCall = ini.getIntOr(sec, "type_call", -1);
        typeCallParticle = ini.getIntOr(sec, "type_call_particle", -1);
        aiRangeFrame = ini.getIntOr(sec, "ai_range_frame", -1);
        // The three key lists are joined into one comma list of 18 entries. Indices 0-8 come from
        // on_key_0to8, 9-12 from on_key_2x_udlr and 13-17 from on_key_a_b_c_ab_abc. A missing key
        // falls back to its own run of -1s, so the positions never shift.
        String keyStr = ini.getStringWithDefault(sec, "on_key_0to8", "-1,-1,-1,-1,-1,-1,-1,-1,-1");
        keyStr += "," + ini.getStringWithDefault(sec, "on_key_2x_udlr", "-1,-1,-1,-1");
        keyStr += "," + ini.getStringWithDefault(sec, "on_key_a_b_c_ab_abc", "-1,-1,-1,-1,-1");
        // Only this exact all-default text gives null, so readers of keyActions must check for
        // null. Any other spelling of all -1s parses into an array of -1s.
        if (keyStr.equals("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1")) {
            keyActions = null;
        } else {
            keyActions = GameApplet.parseIntArray(keyStr);
        }
    }
}
