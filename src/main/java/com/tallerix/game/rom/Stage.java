/*
 * Builds and runs one side-scrolling combat scene from an INI section. The constructor stitches
 * the background from stored image blocks, reads the numbered foreground and floor-block entries,
 * sets the floor band and camera range, and calls reset. Script lines reach handleCommand as
 * pipe-separated strings and are sent to helpers that create or change Fighters, move the camera,
 * start tints, quakes and frame-rate slowdowns, and slide named overlay actors in and out. New
 * fighters wait in pendingActors and join actors only inside runFrame, the per-frame driver.
 * runFrame consumes any queued spotlight or action camera effect, moves the camera for its mode,
 * draws background, fighters in depth order, parallax and tint, applies attacks, then updates,
 * removes and re-levels fighters and eases the frame rate back.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.Actor;
import com.tallerix.engine.ActorGroup;
import com.tallerix.engine.Effect;
import com.tallerix.engine.FrameAnimation;
import com.tallerix.engine.IniFile;
import com.tallerix.engine.MoveAction;
import com.tallerix.engine.PixelBuffer;
import com.tallerix.engine.PixelSprite;
import com.tallerix.engine.Point2;
import com.tallerix.engine.RleSprite;
import com.tallerix.engine.SetPositionAction;
import com.tallerix.engine.SoundAction;
import com.tallerix.engine.TimedAction;
import com.tallerix.engine.ChainLink;
import java.applet.AudioClip;
import java.awt.Color;
import java.util.Vector;

/**
 * Runs a combat scene: holds the actors, drives the camera and screen effects,
 * and executes the scene script commands.
 */
class Stage implements com.tallerix.engine.IdResolver {

    // --- Constants ---
    final int BUFFER_WIDTH = 512;
    /**
     * The constructor sizes the background buffer with this fixed height whatever the block
     * heights are; BUFFER_WIDTH above is the pixel count the constructor treats as one screen when
     * it sets the first camera range.
     */
    final int BUFFER_HEIGHT = 392;
    final float CAMERA_MARGIN = 128.0f; // Audible margin beyond the screen edges
    final float FRICTION = 0.75f;
    final float DAMPING = 0.25f;
    
    /**
     * Values for cameraMode, acted on at the start of runFrame: actor mode recentres on
     * cameraTarget every frame, pushed mode scrolls only past the follow margins, arc mode eases
     * toward moveTargetX/Y and then switches to moveEndMode, and the two framing modes recompute a
     * target every frame. MODE_FIXED has no branch there, so it leaves the camera where a command
     * put it.
     */
    final int MODE_CAMERA_ACTOR  = 0;
    final int MODE_CAMERA_PUSHED = 1;
    final int MODE_ARC_MOVE      = 2;
    final int MODE_ALL_ACTORS    = 3;
    final int MODE_PLAYERS       = 4;
    final int MODE_FIXED         = 9;
    
    /**
     * Frame count shared by fadeIn, fadeOut and the slide of a dialog box that is leaving or
     * changing speaker.
     */
    final int FADE_FRAMES       = 15;
    /**
     * Largest vertical camera offset verticalHeightFactor returns; a fighter at depth 0 gives this
     * value and deeper fighters give less.
     */
    final int MAX_VERTICAL_STEPS = 8;

    // --- Simulation State ---
    int livingPlayers; // living players, recounted when a player leaves
    /**
     * HUD actors kept by name, such as "line-0", "caption-text", "dialog-2" or "help-keys"; the
     * show and close helpers look them up with find and reuse an existing one rather than build a
     * second.
     */
    ActorGroup overlays;
    /**
     * Fighters added through addNamedActor wait here. runFrame moves them into actors after
     * drawing the background and calls enterStage and their first action, so a fighter created by
     * a command can be found at once but is drawn and updated only from the next runFrame call.
     */
    Vector pendingActors;
    /**
     * Fighters that are drawn, attack and update each frame; runFrame removes a fighter from here
     * once its dead flag is set after its update.
     */
    Vector actors;
    /**
     * Built once in the constructor; its width and height become worldWidth and worldHeight.
     */
    PixelSprite background;
    
    /**
     * Pixel size of the background, used as the bound in every camera clamp.
     */
    int worldWidth;
    int worldHeight;
    /**
     * Set by setFloor. floorTop is added to the background's draw y to get the fighters' draw
     * origin, floorHeight is the depth range and floorMid its middle, used for default player
     * placement and the reset camera height.
     */
    int floorTop, floorHeight, floorMid;
    /**
     * Derived in the constructor from worldHeight and GameState.canvasHeight; for a 392-high
     * background halfHeight is 196.
     */
    float halfHeight, floorLimit, floorMidY;
    /**
     * Actor limits: updateLimits flags fighters outside them as offscreen, and centerOnTargetActor
     * clamps to them. setCameraLimits sets them equal to the scroll range, setActorLimits sets
     * only them, and frameHeroes may widen them to the players' span.
     */
    float minCameraX;
    float maxCameraX;
    
    // --- Overlays & Effects ---
    CharacterDef effectImages = GameState.loadMain("fx");
    CharacterDef pickupImages;
    com.tallerix.game.rom.Actor effectSprites = GameState.loadActor("fx");
    com.tallerix.game.rom.Actor pickupSprites;
    
    /**
     * Camera scroll range in world pixels, inclusive at both ends; followTargetActor and the
     * framing methods keep the whole view inside it.
     */
    int scrollMin, scrollMax;
    /**
     * Host effect whose resources the scene-reload command queues for loading.
     */
    Effect sceneHost;
    
    /**
     * Counts runFrame calls that reach their end, so a frame cut short by a newly queued spotlight
     * is not counted; reset sets it to 0.
     */
    int frameCounter;

    // Parallax Foregrounds & Blocks
    Marker[] foregrounds;
    /**
     * Null when there is no scene-block-1 entry; in this class only the debug overlay in runFrame
     * reads it.
     */
    HitBox[] floorBlocks;

    // --- Active Global Toggles ---
    boolean damageEnabled;
    
    // --- Camera Vectors ---
    int cameraMode;
    /**
     * Fighter tracked in the actor and pushed camera modes; a failed lookup leaves it null, and
     * those modes then return without moving the camera.
     */
    Fighter cameraTarget;
    
    /**
     * cameraX is the world x of the view's left edge, so runFrame draws the world at -cameraX;
     * cameraY is added to the background's draw y.
     */
    float cameraX;
    float cameraY;
    /**
     * A quarter of the canvas width in from each edge: 160 and 480 on a 640-wide canvas. The
     * pushed camera and the framing methods leave the view alone while a tracked x stays between
     * them.
     */
    int followLeftMargin;
    int followRightMargin;
    
    /**
     * State of an arc move set by moveCameraTo: target point, per-axis deceleration, length in
     * frames, frames done and the mode to switch to when it ends.
     */
    float moveTargetX;
    float moveTargetY;
    float moveAccelX;
    float moveAccelY;
    int moveDuration;
    float moveElapsed;
    int moveEndMode;
    
    // --- Spotlight ---
    Fighter pendingCameraTarget;
    Fighter activeCameraTarget;
    
    // --- Camera Action ---
    Fighter cameraEffectTarget;
    ActorAction cameraEffect;

    // --- Screen Tints ---
    boolean hueRunning;
    boolean hueFinished;
    float hueFromRed;
    float hueFromGreen;
    float hueFromBlue;
    float hueToRed;
    float hueToGreen;
    float hueToBlue;
    float hueRed;
    float hueGreen;
    float hueBlue;
    float hueStepRed;
    float hueStepGreen;
    float hueStepBlue;
    int hueSteps;
    float hueElapsed;
    
    // --- Screen Shaking ---
    boolean quakeRunning;
    float quakeStrength;
    float quakeDir;
    boolean quakeDone;
    float shakeAmount;
    float shakeDecay;
    
    // --- Stat Bar / Dialog Box ---
    int statBarHeight;
    Actor statBarPanel;

    // --- Progress Timer ---
    int timerValue;
    int timerElapsed;
    
    // --- Stat bar and timer flags ---
    boolean statBarOpen;
    boolean statBarEnabled;
    boolean timerRunning;
    
    /**
     * The section named scriptName must hold scene-images; the other entries are optional. Steps
     * run in order because later ones read earlier results: worldWidth comes from the finished
     * background and must be set before reset uses it for the limits.
     */
    Stage(IniFile ini, String scriptName, Effect host) {
        
        pickupImages = GameState.loadMain("pickup");
        pickupSprites = GameState.loadActor("pickup");
        
        // 1. Assemble the background from its image blocks
        String[] sceneImages = ini.getStringArray(scriptName, "scene-images");
        if (sceneImages == null) {
            GameState.fatalError(new StringBuffer().append("No [scene-images] found in script [").append(scriptName).append("]").toString());
        }
        
        int totalWidth = 0;
        // Two passes: the first only sums block widths so the buffer is allocated once at its
        // final width, e.g. three 512-wide blocks make a 1536-pixel background.
        for (int i = 0; i < sceneImages.length; i++) {
            PixelSprite block = (PixelSprite) GameState.getStoredValue(new StringBuffer().append("image.block.").append(sceneImages[i]).toString());
            if (block == null) {
                GameState.fatalError(new StringBuffer().append("scene-image [").append(sceneImages[i]).append("] not found.").toString());
                return;
            }
            totalWidth += block.width;
        }
        // Pixels no block covers stay black, for instance below a block shorter than
        // BUFFER_HEIGHT.
        PixelBuffer bgBuff = new PixelBuffer(Color.black, totalWidth, BUFFER_HEIGHT);
        int drawX = 0;
        // Second pass lays the blocks left to right, each starting where the previous one ended.
        for (int i = 0; i < sceneImages.length; i++) {
            PixelSprite block = (PixelSprite) GameState.getStoredValue(new StringBuffer().append("image.block.").append(sceneImages[i]).toString());
            block.blitClipped(bgBuff, drawX, 0);
            drawX += block.width;
            block = null;
        }
        background = new PixelSprite(bgBuff);
        bgBuff = null;

        // 2. Assemble overlaid parallaxes
        Vector v = new Vector();
        // Entries are read as scene-foreground-1, -2 and so on, and the first missing number ends
        // the list, so a gap in the numbering hides every later layer.
        for (int i = 1; ; i++) {
            String[] foregroundData = ini.getStringArray(scriptName, new StringBuffer().append("scene-foreground-").append(i).toString());
            if (foregroundData == null) break;
            
            // Fields: RLE image name stored under "image.rle.<name>", a side word, then two
            // integers passed to Marker after the side code.
            RleSprite block = (RleSprite) GameState.getStoredValue(new StringBuffer().append("image.rle.").append(foregroundData[0]).toString());
            // Side code 5 unless the word is "left" (6) or "right" (4); any other word keeps 5.
            int side = 5;
            if (foregroundData[1].equals("left"))  { side = 6; }
            else if (foregroundData[1].equals("right")) { side = 4; }
            
            int indentX = com.tallerix.engine.GameApplet.parseInt(foregroundData[2]);
            int indentY = com.tallerix.engine.GameApplet.parseInt(foregroundData[3]);
            v.addElement(new Marker(block, side, indentX, indentY));
        }
        
        // Copied into an array; an empty list leaves foregrounds null.
        if (v.size() > 0) {
            foregrounds = new Marker[v.size()];
            for (int i = 0; i < foregrounds.length; i++) foregrounds[i] = (Marker) v.elementAt(i);
        } else {
            foregrounds = null;
        }
        v.removeAllElements();
        v = null;

        // 3. Assemble Floor Hit Boxes
        v = new Vector();
        // Same numbering rule as the foregrounds: scene-block-1, -2 and so on until the first
        // missing number, each holding four integers passed to HitBox in order.
        for (int i = 1; ; i++) {
            String[] boxData = ini.getStringArray(scriptName, new StringBuffer().append("scene-block-").append(i).toString());
            if (boxData == null) break;
            
            int indentX = com.tallerix.engine.GameApplet.parseInt(boxData[0]);
            int indentY = com.tallerix.engine.GameApplet.parseInt(boxData[1]);
            int cx = com.tallerix.engine.GameApplet.parseInt(boxData[2]);
            int cy = com.tallerix.engine.GameApplet.parseInt(boxData[3]);
            v.addElement(new HitBox(indentX, indentY, cx, cy));
        }
        
        if (v.size() > 0) {
            floorBlocks = new HitBox[v.size()];
            for (int i = 0; i < floorBlocks.length; i++) floorBlocks[i] = (HitBox) v.elementAt(i);
        } else {
            floorBlocks = null;
        }
        v.removeAllElements();
        v = null;

        // 4. Set up scene state and sub-systems
        overlays = new ActorGroup();
        // overlays, just above, and both actor lists must exist before reset runs, because reset
        // clears them.
        actors = new Vector();
        pendingActors = new Vector();
        sceneHost = host;
        worldWidth = background.width;
        worldHeight = background.height;
               
        // Integer division happens before the cast, so an odd height drops the half pixel: 393
        // gives 196.
        halfHeight = (float) (worldHeight / 2);
        // floorLimit is worldHeight minus the canvas height minus 2, and floorMidY is half of it.
        floorLimit = (float) (worldHeight - GameState.canvasHeight - 2);
        floorMidY = floorLimit / 2;
        
        // reset runs before setFloor, so its cameraY uses floorMid and floorHeight while both are
        // still 0: verticalHeightFactor(0) = 8 * (1 - 0 / 8) = 8.
        reset();
        
        // scene-floor gives the top and bottom y of the walkable band; without it 263 and 384 are
        // used, which setFloor turns into floorTop 267, floorHeight 113 and floorMid 56.
        int[] floor = ini.getIntArray(scriptName, "scene-floor");
        if (floor != null) {
            setFloor(floor[0], floor[1]);
        } else {
            setFloor(263, 384);
        }
        // Starts at screen 1 and spans background.width / BUFFER_WIDTH screens, e.g. 1536 / 512 =
        // 3; setCameraLimits multiplies by canvasWidth and clamps the end to worldWidth - 1.
        setCameraLimits(1, (background.width / BUFFER_WIDTH));
    }
    
    // Accepts arbitrary top/bottom Y bounds
    void setFloor(int topY, int bottomY) {
        // Insets the band by 4 pixels at each end: top 263 and bottom 384 give floorTop 267,
        // floorHeight 384 - 263 - 8 = 113 and floorMid 56 by integer division. A topY greater than
        // bottomY - 8 gives a negative height.
        floorTop = topY + 4;
        floorHeight = bottomY - topY - 8;
        floorMid = floorHeight / 2;
    }
    
    // Resets all visual engine states, dialogs, and camera coordinates
    void reset() {
        // Empties both actor lists; fighters still in them are dropped without a final update.
        clearActors();
        frameCounter = 0;
        
        // Restores the normal frame rate in case a shake left it lowered.
        GameState.setTargetFps(GameState.frameRates[GameState.gameRate]);
        
        cameraMode = MODE_FIXED;
        cameraX = 0;
        // Starts the camera at the left edge with the vertical offset for a fighter standing
        // mid-floor.
        cameraY = verticalHeightFactor((float) floorMid);
        
        followLeftMargin = (int) (.25f * GameState.canvasWidth);
        followRightMargin = GameState.canvasWidth - followLeftMargin;
        
        // The timer is left at 0 and stopped here, unlike clearTimer, which stores -1.
        timerValue = 0;
        timerElapsed = 0;
        timerRunning = false;

        // Both the actor limits and the scroll range span the whole background until a limit
        // command narrows them.
        minCameraX = 0;
        maxCameraX = worldWidth - 1;
        scrollMin = 0;
        scrollMax = worldWidth - 1;

        // Stops quake, tint and slowdown; hueFinished reads true while no tint is running.
        quakeRunning = false;
        hueRunning = false;
        hueFinished = true;
        shakeAmount = 0;
        shakeDecay = 0;
       
        // Forgets any spotlight and any queued action camera effect.
        pendingCameraTarget = null;
        activeCameraTarget = null;
        cameraEffectTarget = null;
        cameraEffect = null;
        
        overlays.clear();
        
        // Slide distance: twice the status panel's maxY plus 20 pixels.
        statBarHeight = ((GameState.statusPanels.maxY * 2) + 20);
        
        // A new panel is built on every reset, placed at x 3 and y 3 - statBarHeight, above the
        // canvas top.
        statBarPanel = new Actor("stat-bar", new BattleStatusView(this), 4, 3, (3 - statBarHeight), 0);
       
        // Takes effect only when statBarEnabled is true and statBarOpen is false; with zero delay
        // the bar starts sliding in at once.
        openStatBar(0);
        damageEnabled = true;
    }
    
    /**
     * Keeps the fighter's own tag; addNamedActor falls back to the definition id when that tag is
     * null.
     */
    Fighter addActor(Fighter f) { return addNamedActor(f.tag, f); }
        
    /**
     * Resets the fighter and queues it as pending; it is returned so callers can set tag, mode or
     * links, which are in place before runFrame admits it.
     */
    Fighter addNamedActor(String tag, Fighter f) {
        if (tag != null) {
            f.tag = tag;
        } else {
            f.tag = f.def.id;
        }
        f.reset();
        pendingActors.addElement(f);
        return f;
    }
    
    // Locates actors by tag, active ones first, then pending ones
    Fighter findActor(String name) {
        // Linear search in which the first fighter whose tag equals name wins, so duplicate tags
        // resolve to the earliest active fighter, then the earliest pending one. Untagged fighters
        // are skipped, and a null name matches nothing, so the result is null.
        Fighter f;
        for (int i = 0; i < actors.size(); i++) {
            f = (Fighter) actors.elementAt(i);
            if (f.tag == null) continue;
            if (f.tag.equals(name)) return f;
        }
        for (int i = 0; i < pendingActors.size(); i++) {
            f = (Fighter) pendingActors.elementAt(i);
            if (f.tag == null) continue;
            if (f.tag.equals(name)) return f;
        }
        return null;    
    }    
    
    /**
     * Used by reset; no fighter is notified.
     */
    void clearActors() {
        actors.removeAllElements();
        pendingActors.removeAllElements();
    }
        
    // Visual light effects
    void spawnSpark(int colorTint, int spriteFrame, Point2 origin, int startY, int facing) {
        // Plain effect fighter from the fx set with superLevel and maxLevel 1, team -1, and
        // following the argument order of the scene-create commands, origin.x as x, startY + 1 as
        // y and origin.y as z, with zero velocity. A negative colorTint keeps the fighter's
        // default tint.
        Fighter spark = new Fighter(effectImages, spriteFrame, effectSprites, 1, 1, -1, facing, origin.x, startY + 1, origin.y, 0, 0, 0);
        addActor(spark);
        if (colorTint >= 0) {
            spark.baseSuperLevel = colorTint;
            spark.superLevel = colorTint;
        }
    }
        
    // Visual falling particle effects
    void spawnFallingSpark(int colorTint, int spriteFrame, Point2 origin, int startY, int facing) {
        // Same placement as spawnSpark but with x velocity -facing * 2 and z velocity 2, so it
        // drifts against the facing direction.
        Fighter f = new Fighter(effectImages, spriteFrame, effectSprites, 1, 1, -1, facing, origin.x, startY + 1, origin.y, -facing * 2, 0, 2);
        addActor(f);
        if (colorTint >= 0) {
            f.baseSuperLevel = colorTint;
            f.superLevel = colorTint;
        }
    }
        
    // Spawns three effect particles scattered around a point
    void spawnRandomPops(int spriteFrame, int originX, int originY, int facing) {
        // Three fx fighters at originX, with y jittered by randomInt(20) around originY - 10; each
        // gets x velocity -(facing + randomFloat(3)), y velocity randomFloat(1) and z velocity 1,
        // so they fly back against facing at varied speeds.
        for (int i = 0; i < 3; i++) {
            Fighter f = new Fighter(effectImages, spriteFrame, effectSprites, 1, 1, -1, facing, originX, originY - 10 + GameState.randomInt(20), 0, -(facing + GameState.randomFloat(3f)), GameState.randomFloat(1f), 1);
            addActor(f);
        }
    }
        
    /**
     * Count is the truncated spread divided by 3, forced into 1..10: spread 17.5 gives 17 / 3 = 5
     * particles, spread 2 gives 0 and is raised to 1, and spread 45 gives 15 and is capped at 10.
     * The cast binds to spread before the division.
     */
    void spawnBurst(Fighter parent, int colorTint, int spriteFrame, Point2 origin, int startY, int facing, float spread, int velX, int velY) {
        Fighter f;
        int times = (int) spread / 3;
        if (times <= 0) times = 1;
        int total = Math.min(times, 10);
        for (int i = 0; i < total; i++) {
            // Each particle starts within a 30-pixel square around (origin.x, startY) through
            // randomInt(30) jitter, with x speed facing * (1 + randomFloat(velX)) and z speed 2 +
            // randomFloat(velY).
            f = new Fighter(effectImages, spriteFrame, effectSprites, 1, 1, -1, facing, origin.x - 15 + GameState.randomInt(30), startY - 15 + GameState.randomInt(30), origin.y, facing * (1f + GameState.randomFloat((float) velX)), 0, 2 + GameState.randomFloat(velY));
            addActor(f);
            // With a parent, every particle records it as root and shares its team.
            if (parent != null) {
                f.root = parent;
                f.team = parent.team;
            }
            if (colorTint >= 0) {
                f.baseSuperLevel = colorTint;
                f.superLevel = colorTint;
            }
        }
    }
    
    // Spawns three pickup sprites thrown out from a parent actor
    void spawnTrail(Fighter parent, int colorTint, int facing, int originX, int originY, int originZ) {
        // Plays "tong" once, then throws three pickup fighters on the parent's team. For i = 0, 1,
        // 2 the x offset is facing * 10, facing * 25 and facing * 10, the y offset -5, 0 and +5,
        // and the y speed -3, 0 and +3, giving a fan; colorTint sets the tint and also adds to the
        // x speed facing * (5 + colorTint).
        GameState.playAudioResource("tong");
        Fighter f;
        for (int i = 0; i < 3; i++) {
            f = addActor(new Fighter(pickupImages, 15, pickupSprites, 1, 1, parent.team, facing, originX + (facing * (10 + (i == 1 ? 15 : 0))), originY + ((i - 1) * 5), originZ, facing * (5 + colorTint), (i - 1) * 3, 2));
            f.mode = 0;
            f.root = parent;
            f.baseSuperLevel = colorTint;
            f.superLevel = colorTint;
        }
    }
    
    // Spawns the followers a player brings into the scene
    void spawnAllyBonuses(MenuState ally) {
        // Runs only for a player whose fighter exists. count is the number of other living
        // players; with two living players it is 1, which draws the side slots of the non-7 layout
        // 10 pixels closer to the leader's y.
        if (ally.fighter == null) return;            
        int count = countLivingPlayers() - 1;
        int index = 0;
        
        // Item slots from index 7 up each hold a follower count; every unit of every count spawns
        // one follower, and index numbers them across all kinds to pick the formation slot.
        for (int i = 7; i < ally.items.length; i++) {
            if (ally.items[i] <= 0) continue;
            for (int j = 0; j < ally.items[i]; j++) {
                String kind = GameState.itemCodes[i];
                String imageName = kind;
                int startX = (int) ally.fighter.x;
                int startY = (int) ally.fighter.y;
                
                // In game mode 7 the five slots are (-40, -30), (-40, +30), (-80, 0), (-80, -50)
                // and (-80, +50) from the leader, with x mirrored by facing; other modes use three
                // slots. Followers past the last slot spawn on the leader's own position.
                if (GameState.gameMode == 7) {
                    // With recolor on, the sprite name gets ".@" and the 1-based player number in
                    // mode 7, or ".@0" otherwise; the definition is still loaded from the plain
                    // kind.
                    if (GameState.recolorEnabled) imageName = new StringBuffer().append(imageName).append(".@").append(ally.index + 1).toString();
                    switch (index) {
                        case 0: startX -= 40 * ally.fighter.facing; startY -= 30; break;
                        case 1: startX -= 40 * ally.fighter.facing; startY += 30; break;
                        case 2: startX -= 80 * ally.fighter.facing; startY += 0;  break;
                        case 3: startX -= 80 * ally.fighter.facing; startY -= 50; break;
                        case 4: startX -= 80 * ally.fighter.facing; startY += 50; break;
                    }
                } else {
                    if (GameState.recolorEnabled) imageName = new StringBuffer().append(imageName).append(".@0").toString();
                    switch (index) {
                        case 0: startX -= 80 * ally.fighter.facing; startY += 0; break;
                        // Worked: with count 1 the slot-1 follower goes 20 pixels up and slot 2
                        // goes 20 pixels down instead of 30; with count 3 both stay on the
                        // leader's y.
                        case 1: startX -= 40 * ally.fighter.facing; startY -= 30 - (count * 10); break;
                        case 2: startX -= 40 * ally.fighter.facing; startY += 30 - (count * 10); break;
                    }
                }
                // Followers take the leader's level as superLevel, level + 1 as maxLevel, and the
                // leader's team and facing.
                Fighter h = addActor(new Fighter(GameState.loadMain(kind), 0, GameState.loadActor(imageName), ally.fighter.level, ally.fighter.level + 1, ally.fighter.team, ally.fighter.facing, startX, startY, 0, 0, 0, 0));
                if (kind.equals("cler")) {
                    h.makeCleric();
                } else {
                    h.makeFighter();
                }
                // Tag "p<player index>a<follower number>", e.g. p0a2 for player 0's third
                // follower; each follower is also added to the player's allies vector.
                h.tag = new StringBuffer().append("p").append(ally.index).append("a").append(index).toString();
                h.itemIndex = i;
                ally.allies.addElement(h);
                index++;
            }
        }
    }
    
    /**
     * Splits the line on "|"; p[0] is the command and ct the number of arguments after it.
     * Branches are tested in order, so the exact-name create commands and the scene-create-ally-
     * prefix are matched before the generic scene-create- prefix. Returns 0 only when a
     * player-slot command finds its slot inactive, or in the wrong fighter state, and 1 otherwise;
     * unknown commands go to fatalError.
     */
    public int handleCommand(String line) {
        String[] p = com.tallerix.engine.GameApplet.splitTokens(line, "|");
        int ct = p.length - 1;
        String command = p[0];
        if (command.equals("scene-set-limit-quad")) {
            // Arguments are a 1-based start screen and a width in screens; see setCameraLimits.
            setCameraLimits(com.tallerix.engine.GameApplet.parseInt(p[1]), com.tallerix.engine.GameApplet.parseInt(p[2]));
        }
        else if (command.equals("scene-set-actor-limit-quad")) {
            setActorLimits(com.tallerix.engine.GameApplet.parseInt(p[1]), com.tallerix.engine.GameApplet.parseInt(p[2]));
        }
        else if (command.equals("scene-set-actor-limit-none")) {
            // -1 lifts the actor limits to ±99999, while the scroll range stays as it was.
            setActorLimits(-1, 0);
        }
        else if (command.equals("scene-set-actor-process-script")) {
            // Both commands run one frame first, which admits pending fighters, then switch every
            // fighter to scripted idle or back to its behaviour.
            processScripts();
        }
        else if (command.equals("scene-set-actor-process-ai")) {
            processAi();
        }
        else if (command.equals("scene-line-open")) {
            // Arguments: player index, or 99999 for the right-hand line without a player check,
            // and the text.
            showLine(com.tallerix.engine.GameApplet.parseInt(p[1]), p[2]);
        }
        else if (command.equals("scene-line-close")) {
            closeLine(com.tallerix.engine.GameApplet.parseInt(p[1]));
        }
        else if (command.equals("scene-line-close-all")) {
            closeAllLines();
        }
        else if (command.equals("scene-show-markers")) {
            // Plays "gling" and makes every mode 1 fighter show its icon for three seconds' worth
            // of frames.
            GameState.playAudioResource("gling");
            showMarkers();
        }
        else if (command.equals("scene-damage")) {
            damageEnabled = com.tallerix.engine.GameApplet.parseBoolean(p[1]);
        }
        else if (command.equals("scene-show-go")) {
            // The sign is placed 8 pixels in from the right edge and 16 below mid-height; it
            // queues a one-frame timed step carrying the "gogo" clip, then a four-entry frame
            // sequence that detaches it.
            Actor go = new Actor(GameState.goSign, 7, GameState.canvasWidth - 8, GameState.canvasHeight / 2 + 16, 1);
            go.addAction(new TimedAction(1).setClip(GameState.loadAudio("gogo")));
            go.addAction(new FrameAnimation(6, 0.25, "0,1,1,1").detach());
            overlays.add(go);
        }
        else if (command.equals("scene-stats-set")) {
            setStatBarEnabled(com.tallerix.engine.GameApplet.parseBoolean(p[1]), com.tallerix.engine.GameApplet.parseInt(p[2]));
        }
        else if (command.equals("scene-stats-open")) {
            // The caption and any dialogs are sent off before the stat bar is asked to open after
            // the given delay.
            closeCaption();
            closeAllDialogs();
            openStatBar(com.tallerix.engine.GameApplet.parseInt(p[1]));
        }
        else if (command.equals("scene-caption-open")) {
            showCaption(com.tallerix.engine.GameApplet.parseInt(p[1]), p[2]);
        }
        else if (command.equals("scene-caption-close")) {
            closeCaption();
        }
        else if (command.equals("scene-mission-open")) {
            showMission(com.tallerix.engine.GameApplet.parseInt(p[1]), p[2]);
        }
        else if (command.equals("scene-mission-close")) {
            closeMission();
        }
        else if (command.equals("scene-dialog-open")) {
            // One argument puts text in the centre slot with no speaker; three give speaker tag,
            // side and text. Any other count adds nothing.
            if (ct == 1) {
                showDialog(null, 0, p[1]);
            } else if (ct == 2) {
                // leave text blank.  Fill it in later
                showDialog(p[1], com.tallerix.engine.GameApplet.parseInt(p[2]), null);
            } else if (ct == 3) {
                showDialog(p[1], com.tallerix.engine.GameApplet.parseInt(p[2]), p[3]);
            }
        }
        else if (command.equals("scene-dialog-close")) {
            closeDialog(com.tallerix.engine.GameApplet.parseInt(p[1]));
        }
        else if (command.equals("scene-dialog-close-all")) {
            closeAllDialogs();
        }
        else if (command.startsWith("scene-help-")) {
            // Suffixes are tested in order: open, close, toggle, open-hint. open also sets
            // flags[6]; open-hint opens only while that flag is false and hints are enabled, so
            // once any help has opened, later hints are skipped while the flag stays set.
            if (command.endsWith("open")) {
                GameState.flags[6] = true;
                openHelp();
            } else if (command.endsWith("close")) {
                closeHelp();
            } else if (command.endsWith("toggle")) {
                toggleHelp();
            } else if (command.endsWith("open-hint")) {
                if (GameState.flags[6] == false && GameState.hintsEnabled) {
                    GameState.flags[6] = true;
                    openHelp();
                }
            }
        }
        else if (command.equals("scene-timer-ever")) {
            // Stores -1 as the timer value and starts it.
            startTimer(-1);
        }
        else if (command.equals("scene-timer-start")) {
            startTimer(com.tallerix.engine.GameApplet.parseInt(p[1]));
        }
        else if (command.equals("scene-timer-stop")) {
            stopTimer();
        }
        else if (command.equals("scene-timer-clear")) {
            clearTimer();
        }
        else if (command.equals("scene-hue")) {
            // Arguments: step count and target red, green and blue shifts; the tint starts from
            // the current shift.
            startHue(com.tallerix.engine.GameApplet.parseInt(p[1]), com.tallerix.engine.GameApplet.parseInt(p[2]),
                    com.tallerix.engine.GameApplet.parseInt(p[3]), com.tallerix.engine.GameApplet.parseInt(p[4]));
        }
        else if (command.equals("scene-hue-full")) {
            // Arguments: step count, then start shifts and target shifts for red, green and blue.
            startHueFull(com.tallerix.engine.GameApplet.parseInt(p[1]), com.tallerix.engine.GameApplet.parseInt(p[2]),
                    com.tallerix.engine.GameApplet.parseInt(p[3]), com.tallerix.engine.GameApplet.parseInt(p[4]),
                    com.tallerix.engine.GameApplet.parseInt(p[5]), com.tallerix.engine.GameApplet.parseInt(p[6]),
                    com.tallerix.engine.GameApplet.parseInt(p[7]));
        }
        else if (command.equals("scene-hue-clear")) {
            clearHue();
        }
        else if (command.equals("scene-quake")) {
            quake(com.tallerix.engine.GameApplet.parseInt(p[1]));
        }
        else if (command.equals("scene-slow")) {
            // Lowers the frame rate by the first argument and eases back by the decay factor each
            // frame; ignored unless GameState.slowMode is set.
            shake(com.tallerix.engine.GameApplet.parseInt(p[1]), com.tallerix.engine.GameApplet.parseFloat(p[2]));
        }
        else if (command.equals("scene-fade-in")) {
            fadeIn();
        }
        else if (command.equals("scene-fade-out")) {
            fadeOut();
        }
        else if (command.equals("scene-fade-black")) {
            // Zero steps from -255 to -255: the first runFrame applies the full darkening and
            // marks hueFinished, and because the values are not all 0 the tint stays applied every
            // frame until another hue command replaces it.
            startHueFull(0, -255, -255, -255, -255, -255, -255);
        }
        else if (command.equals("scene-cam-set-xy")) {
            // Pixel position, clamped to the world; the camera mode becomes fixed.
            setCameraXY(com.tallerix.engine.GameApplet.parseInt(p[1]), com.tallerix.engine.GameApplet.parseInt(p[2]));
        }
        else if (command.equals("scene-cam-set-quad")) {
            // Fractional screen count, see setCameraQuad; this also zeroes cameraY.
            setCameraQuad(com.tallerix.engine.GameApplet.parseFloat(p[1]));
        }
        else if (command.equals("scene-cam-set-actor")) {
            // Actor mode recentres every frame; the push variant below scrolls only when the
            // fighter passes a margin.
            setCameraActor(p[1]);
        }
        else if (command.equals("scene-cam-set-actor-push")) {
            pushCameraActor(p[1]);
        }
        else if (command.equals("scene-cam-set-target")) {
            // Arguments: x, y and duration in frames; the camera stays fixed once the move ends.
            moveCameraTo(com.tallerix.engine.GameApplet.parseInt(p[1]), com.tallerix.engine.GameApplet.parseInt(p[2]), com.tallerix.engine.GameApplet.parseInt(p[3]), MODE_FIXED);
        }
        else if (command.equals("scene-cam-set-target-actor")) {
            // Centres the fighter horizontally; its raw y is passed as the camera y, which
            // moveCameraTo clamps to worldHeight - canvasHeight. An unknown tag does nothing.
            Fighter targetActor = findActor(p[1]);
            if (targetActor != null) {
                moveCameraTo(((int) targetActor.x) - (GameState.canvasWidth / 2), (int) targetActor.y, com.tallerix.engine.GameApplet.parseInt(p[2]), MODE_FIXED);
            }
        }
        else if (command.equals("scene-cam-set-target-actors")) {
            frameActorsInView();
        }
        else if (command.equals("scene-cam-set-target-players")) {
            frameHeroes();
        }
        else if (command.equals("scene-cam-set-target-players-forward")) {
            frameHeroesForward();
        }
        else if (command.equals("scene-cam-set-target-zero")) {
            moveCameraTo(0, 0, 0, MODE_FIXED);
        }
        else if (command.equals("scene-cam-play-audio")) {
            // Arguments: sound name and world x; see playAudioAt.
            playAudioAt(p[1], com.tallerix.engine.GameApplet.parseFloat(p[2]));
        }
        else if (command.equals("scene-cam-play-audio-actor")) {
            playActorAudio(p[1], p[2]);
        }
        else if (command.equals("scene-actor-set-face")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.setFacing(com.tallerix.engine.GameApplet.parseInt(p[2]));
            }
        }
        else if (command.equals("scene-actor-set-face-eachother")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                Fighter f2 = findActor(p[2]);
                if (f2 != null) {
                    // Each turns toward the other: at x 100 and 300 the first gets 1 and the
                    // second -1; at equal x both get -1.
                    f.facing = (f.x < f2.x ? 1 : -1);
                    f2.facing = (f2.x < f.x ? 1 : -1);
                }
            }
        }
        else if (command.equals("scene-actor-set-location")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                // Four integers passed to placeAt in order.
                f.placeAt(com.tallerix.engine.GameApplet.parseInt(p[2]), com.tallerix.engine.GameApplet.parseInt(p[3]), com.tallerix.engine.GameApplet.parseInt(p[4]), com.tallerix.engine.GameApplet.parseInt(p[5]));
            }
        }
        else if (command.equals("scene-actor-set-leader")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                // The second tag may be unknown, in which case null is passed.
                f.setLinkedEnemy(findActor(p[2]));
            }
        }
        else if (command.equals("scene-actor-set-resist")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.barrier = com.tallerix.engine.GameApplet.parseInt(p[2]);
            }
        }
        else if (command.equals("scene-actor-set-action")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.behaviour.setAction(com.tallerix.engine.GameApplet.parseInt(p[2]));
            }
        }
        else if (command.equals("scene-actor-set-process")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                // "ai" resumes the fighter's behaviour; any other word returns it to scripted
                // idle.
                if (p[2].equals("ai")) {
                    f.resumeBehaviour();
                } else {
                    f.returnToIdle();
                }
            }
        }
        else if (command.equals("scene-actor-remove")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.behaviour.setAction(-2);
            }
        }
        else if (command.equals("scene-actor-set-key-queue")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.behaviour.setKeyQueue(p[2]);
            }
        }
        else if (command.equals("scene-actor-move-to")) {
            // These four move commands hand their integers, and for the actor forms a second tag,
            // straight to the fighter's behaviour.
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.behaviour.moveTo(com.tallerix.engine.GameApplet.parseInt(p[2]), com.tallerix.engine.GameApplet.parseInt(p[3]), com.tallerix.engine.GameApplet.parseInt(p[4]));
            }
        }
        else if (command.equals("scene-actor-move-relative-to")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.behaviour.moveRelativeTo(com.tallerix.engine.GameApplet.parseInt(p[2]), com.tallerix.engine.GameApplet.parseInt(p[3]), com.tallerix.engine.GameApplet.parseInt(p[4]));
            }
        }
        else if (command.equals("scene-actor-move-relative-actor")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.behaviour.moveRelativeToActor(p[2], com.tallerix.engine.GameApplet.parseInt(p[3]), com.tallerix.engine.GameApplet.parseInt(p[4]), com.tallerix.engine.GameApplet.parseInt(p[5]));
            }
        }
        else if (command.equals("scene-actor-move-near-actor")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.behaviour.moveNearActor(p[2], com.tallerix.engine.GameApplet.parseInt(p[3]));
            }
        }
        else if (command.equals("scene-actor-add-pickup")) {
            // The pickup is not placed in the scene; it is queued on the named fighter with
            // queueSpawn. A negative index from itemIdFromCode skips the line silently, while an
            // unknown fighter is fatal.
            String name = p[1];
            int dataIndex = GameState.itemIdFromCode(p[2]);
            if (dataIndex >= 0) {
                Fighter newChar = new Fighter(pickupImages, dataIndex, pickupSprites, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0);
                newChar.mode = 4;
                Fighter d = findActor(name);
                if (d == null) {
                    GameState.fatalError(new StringBuffer().append("Could not add item pickup type ").append(p[1]).append(" to unfound ").append(name).toString());
                } else {
                    d.queueSpawn(newChar);
                }
            }
        }
        else if (command.equals("scene-actor-set-stat")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                // check strings as the question mark means "don't change"
                if (p[2].equals("?")) {
                    // no change
                } else {
                    // Values are absolute and parsed as integers: "50|?|?" sets health to 50 and
                    // leaves magic and superLevel as they are.
                    f.health = com.tallerix.engine.GameApplet.parseInt(p[2]);
                }
                if (p[3].equals("?")) {
                    // no change
                } else {
                    f.magic = com.tallerix.engine.GameApplet.parseInt(p[3]);
                }
                if (p[4].equals("?")) {
                    // no change
                } else {
                    f.superLevel = com.tallerix.engine.GameApplet.parseInt(p[4]);
                }
            }
        }
        else if (command.equals("scene-actor-set-stat-restore")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                // Refills health and magic to their maximums and zeroes superLevel.
                f.health = f.maxHealth;
                f.magic = f.maxMagic;
                f.superLevel = 0;
            }
        }
        else if (command.equals("scene-actor-set-name")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.setName(p[2]);
            }
        }
        else if (command.equals("scene-actor-set-align")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.setTeam(com.tallerix.engine.GameApplet.parseInt(p[2]));
            }
        }
        else if (command.equals("scene-actor-set-race")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.setTitle(p[2]);
            }
        }
        else if (command.equals("scene-actor-add-level")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                // Relative change: a level-3 fighter given "2" is re-levelled with applyLevel(5,
                // 0).
                f.applyLevel(com.tallerix.engine.GameApplet.parseInt(p[2]) + f.level, 0);
            }
        }
        else if (command.equals("scene-actor-set-leader")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                Fighter f2 = findActor(p[2]);
                if (f2 != null) {
                    f.setLinkedEnemy(f2);
                }
            }
        }
        else if (command.equals("scene-actor-add-stat")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                // check strings as the question mark means "don't change"
                if (p[2].equals("?")) {
                    // no change
                } else {
                    // Adds signed deltas, so "-10|?|5" takes 10 health and adds 5 to superLevel;
                    // nothing here clamps the result.
                    f.health += (float) com.tallerix.engine.GameApplet.parseInt(p[2]);
                }
                if (p[3].equals("?")) {
                    // no change
                } else {
                    f.magic += (float) com.tallerix.engine.GameApplet.parseInt(p[3]);
                }
                if (p[4].equals("?")) {
                    // no change
                } else {
                    f.superLevel += com.tallerix.engine.GameApplet.parseInt(p[4]);
                }
            }
        }
        else if (command.equals("scene-create-pickup")) {
            // Arguments: item code, x, y, z and an optional tag; the pickup gets mode 4, resumes
            // its behaviour and joins the scene on the next frame.
            int dataIndex = GameState.itemIdFromCode(p[1]);
            if (dataIndex >= 0) {
                int startX = com.tallerix.engine.GameApplet.parseInt(p[2]), startY = com.tallerix.engine.GameApplet.parseInt(p[3]), startZ = com.tallerix.engine.GameApplet.parseInt(p[4]);
                Fighter newChar = addActor(new Fighter(pickupImages, dataIndex, pickupSprites, 1, 1, 0, 1, startX, startY, startZ, 0, 0, 0));
                newChar.mode = 4;
                newChar.resumeBehaviour();
                if (ct == 5) {
                    newChar.tag = p[5];
                }
            }
        }
        else if (command.equals("scene-create-object")) {
            // Arguments: definition name, start frame, sprite name, facing, x, y, z and an
            // optional tag; objects get team -1 and mode 5.
            CharacterDef images = GameState.loadMain(p[1]);
            int startFrame = com.tallerix.engine.GameApplet.parseInt(p[2]);
            com.tallerix.game.rom.Actor sprite = GameState.loadActor(p[3]);
            int facing = com.tallerix.engine.GameApplet.parseInt(p[4]);
            int startX = com.tallerix.engine.GameApplet.parseInt(p[5]);
            int startY = com.tallerix.engine.GameApplet.parseInt(p[6]);
            int startZ = com.tallerix.engine.GameApplet.parseInt(p[7]);
            
            Fighter f = addActor(new Fighter(images, startFrame, sprite, 1, 1, -1, facing, startX, startY, startZ, 0,0,0));
            f.mode = 5;
            f.resumeBehaviour();
            if (ct == 8) {
                f.tag = p[8];
            }
        }
        else if (command.equals("scene-create-animal")) {
            // Same arguments as scene-create-object; p.length > 8 accepts the tag at p[8] even
            // when more arguments follow.
            CharacterDef images = GameState.loadMain(p[1]);
            int startFrame = com.tallerix.engine.GameApplet.parseInt(p[2]);
            com.tallerix.game.rom.Actor sprite = GameState.loadActor(p[3]);
            int facing = com.tallerix.engine.GameApplet.parseInt(p[4]);
            int startX = com.tallerix.engine.GameApplet.parseInt(p[5]);
            int startY = com.tallerix.engine.GameApplet.parseInt(p[6]);
            int startZ = com.tallerix.engine.GameApplet.parseInt(p[7]);
            
            Fighter h = addActor(new Fighter(images, startFrame, sprite, 1, 1, -1, facing, startX, startY, startZ, 0, 0, 0).makeAnimal());
            if (p.length > 8) {
                h.tag = p[8];
            }
        }
        else if (command.equals("scene-create-player-chosen")) {
            // 1-based slot number. Returns 0 without creating anything when the slot is inactive
            // or already has a fighter, so repeating the command does not duplicate the player.
            // superLevel comes from item slot 6 and maxLevel is 10.
            int dataIndex = com.tallerix.engine.GameApplet.parseInt(p[1]) - 1;
            if (GameState.characters[dataIndex].active == false) return 0;
            if (GameState.characters[dataIndex].fighter != null) return 0;
            CharacterDef images = GameState.loadMain(GameState.characters[dataIndex].getName());
            int startFrame = 0;
            com.tallerix.game.rom.Actor sprites = GameState.loadActor(GameState.characters[dataIndex].getFullName());
            int superLevel = GameState.characters[dataIndex].items[6];
            int team = GameState.characters[dataIndex].team;
            int facing, startX, startY, startZ;
            if (p.length > 2) {
                facing = com.tallerix.engine.GameApplet.parseInt(p[2]);
                startX = com.tallerix.engine.GameApplet.parseInt(p[3]);
                startY = com.tallerix.engine.GameApplet.parseInt(p[4]);
                startZ = com.tallerix.engine.GameApplet.parseInt(p[5]);
            } else {
                // Without explicit placement, slot 0 enters 150 pixels into the view facing right
                // and other slots 150 pixels from the right edge facing left. In game mode 1 both
                // enter on the left facing right and split the depth when both are active, 80% of
                // floorHeight for slot 0 and 20% for the other (90 and 22 for a 113-pixel floor),
                // else floorMid.
                if (dataIndex == 0) {
                    startX = (int) cameraX + 150;
                    facing = 1;
                    if (GameState.gameMode != 1) {
                        startY = floorMid;
                    } else {
                        // 2 player positions
                        if (GameState.characters[1].active) {
                            startY = (int) (floorHeight * .8f);
                        } else {
                            startY = floorMid;
                        }
                    }
                } else {
                    if (GameState.gameMode != 1) {
                        startX = (int) cameraX + (GameState.canvasWidth - 150);
                        startY = floorMid;
                        facing = -1;
                    } else {
                        // 2 player positions
                        startX = (int) cameraX + 150;
                        if (GameState.characters[0].active) {
                            startY = (int) (floorHeight * .2f);
                        } else {
                            startY = floorMid;
                        }
                        facing = 1;
                    }
                }            
                startZ = 0;
            }
            Fighter f = new Fighter(images, startFrame, sprites, superLevel, 10, team, facing, startX, startY, startZ, 0, 0, 0);
            // bindSlot ties the fighter to slot dataIndex + 1, the same 1-based number the command
            // received.
            addActor(f.bindSlot(dataIndex + 1));
        }
        else if (command.equals("scene-create-player-bonus")) {
            // Applies the slot's items to its existing fighter; returns 0 when the slot is
            // inactive or has no fighter yet.
            MenuState ally = GameState.characters[com.tallerix.engine.GameApplet.parseInt(p[1]) - 1];
            if (ally.active == false) return 0;
            if (ally.fighter == null) return 0;
            ally.fighter.applyPickups(ally.items);        
        }
        else if (command.equals("scene-create-player-allies")) {
            MenuState ally = GameState.characters[com.tallerix.engine.GameApplet.parseInt(p[1]) - 1];
            if (ally.active == false) return 0;
            if (ally.fighter == null) return 0;
            spawnAllyBonuses(ally);
        }
        else if (command.equals("scene-actor-add-bonus")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                // Six integers fill a seven-entry array; entry 6 stays 0.
                int[] pz = new int[7];
                pz[0] = com.tallerix.engine.GameApplet.parseInt(p[2]);
                pz[1] = com.tallerix.engine.GameApplet.parseInt(p[3]);
                pz[2] = com.tallerix.engine.GameApplet.parseInt(p[4]);
                pz[3] = com.tallerix.engine.GameApplet.parseInt(p[5]);
                pz[4] = com.tallerix.engine.GameApplet.parseInt(p[6]);
                pz[5] = com.tallerix.engine.GameApplet.parseInt(p[7]);
                f.applyPickups(pz);
            }
        }
        else if (command.equals("scene-actor-remove-some-bonus")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                f.clearEffects();
            }  
        }
        else if (command.equals("scene-actor-add-circle")) {
            Fighter f = findActor(p[1]);
            if (f != null) {
                CharacterDef images = GameState.loadMain(p[2]);
                int startFrame = com.tallerix.engine.GameApplet.parseInt(p[3]);
                com.tallerix.game.rom.Actor sprite = GameState.loadActor(p[4]);
                // The circle starts at the target's x and y with z twice the canvas height,
                // attached to the target, on its team and facing, tinted with its tintIndex, and
                // given mode 0, so runFrame draws no icon or health bar for it.
                Fighter circle = addActor(new Fighter(images, startFrame, sprite, 1, 1, f.team, f.facing, (int) f.x, (int) f.y, GameState.canvasHeight * 2, 0,0,0).attachTo(f));
                circle.superLevel = circle.baseSuperLevel = f.tintIndex;
                circle.mode = 0;
            }
        }
        else if (command.startsWith("scene-create-ally-")) {
            // Arguments: definition, start frame, sprite, superLevel, maxLevel, host tag,
            // formation, then an optional tag, or for the player form a slot number. An unknown
            // host returns 1 with nothing created.
            Fighter host = findActor(p[6]);
            if (host == null) return 1;
            CharacterDef images = GameState.loadMain(p[1]);
            int startFrame = com.tallerix.engine.GameApplet.parseInt(p[2]);
            com.tallerix.game.rom.Actor sprite = GameState.loadActor(p[3]);
            int superLevel = com.tallerix.engine.GameApplet.parseInt(p[4]);
            int maxLevel = com.tallerix.engine.GameApplet.parseInt(p[5]);
            int team = host.team;
            int facing = host.facing;
            int startX = (int) host.x;
            int startY = (int) host.y;
            int startZ = (int) host.z;
            // Formation offsets from the host, with x mirrored by facing: r (-80, 0), t1 (-40,
            // -30), t2 (-80, -50), b1 (-40, +30), b2 (-80, +50), the same five positions
            // spawnAllyBonuses uses in game mode 7.
            if (p[7].equals("r")) {
                startX += -80 * facing;
            } else if (p[7].equals("t1")) {
                startX += -40 * facing;
                startY += -30;
            } else if (p[7].equals("t2")) {
                startX += -80 * facing;
                startY += -50;
            } else if (p[7].equals("b1")) {
                startX += -40 * facing;
                startY += 30;
            } else if (p[7].equals("b2")) {
                startX += -80 * facing;
                startY += 50;
            } else {
                GameState.fatalError(new StringBuffer().append("Illegal formation: ").append(line).toString());
            }
            // The suffix picks the kind; every kind records the host as linkedEnemy, and the plain
            // actor form also gets mode 3.
            if (command.endsWith("fighter")) {
                Fighter f = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0,0,0).makeFighter());
                if (ct == 8) {
                    f.tag = p[8];
                }
                f.linkedEnemy = host;
            }
            else if (command.endsWith("fairy")) {
                Fighter f = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0, 0, 0).makeFairy());
                if (ct == 8) {
                    f.tag = p[8];
                }
                f.linkedEnemy = host;
            }
            else if (command.endsWith("player")) {
                // The player form reads p[8] as its slot number and takes no tag.
                addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0,0,0).bindSlot(com.tallerix.engine.GameApplet.parseInt(p[8]))).linkedEnemy = host;
            }
            else if (command.endsWith("cleric")) {
                Fighter f = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0,0,0).makeCleric());
                if (ct == 8) {
                    f.tag = p[8];
                }
                f.linkedEnemy = host;
            }
            else if (command.endsWith("boss")) {
                Fighter f = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0,0,0).makeBoss());
                if (ct == 8) {
                    f.tag = p[8];
                }
                f.linkedEnemy = host;
            }
            else if (command.endsWith("actor")) {
                Fighter f = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0,0,0));
                if (ct == 8) {
                    f.tag = p[8];
                }
                f.mode = 3;
                f.linkedEnemy = host;
            }
            else {
                GameState.fatalError(new StringBuffer().append("ERROR: Unknown scene-create-ally command \"").append(command).append("\"").toString());
            }
        }
        else if (command.startsWith("scene-create-")) {
            // Arguments: definition, start frame, sprite, superLevel, maxLevel, team, facing, x,
            // y, z, then an optional tag or, for the player form, a slot number.
            CharacterDef images = GameState.loadMain(p[1]);
            int startFrame = com.tallerix.engine.GameApplet.parseInt(p[2]);
            com.tallerix.game.rom.Actor sprite = GameState.loadActor(p[3]);
            int superLevel = com.tallerix.engine.GameApplet.parseInt(p[4]);
            int maxLevel = com.tallerix.engine.GameApplet.parseInt(p[5]);
            int team = com.tallerix.engine.GameApplet.parseInt(p[6]);
            int facing = com.tallerix.engine.GameApplet.parseInt(p[7]);
            int startX = com.tallerix.engine.GameApplet.parseInt(p[8]);
            int startY = com.tallerix.engine.GameApplet.parseInt(p[9]);
            int startZ = com.tallerix.engine.GameApplet.parseInt(p[10]);
            if (command.endsWith("fighter")) {
                Fighter h = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0, 0, 0).makeFighter());
                if (ct == 11) {
                    h.tag = p[11];
                }
            }
            else if (command.endsWith("fairy")) {
                Fighter h = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0, 0, 0).makeFairy());
                if (ct == 11) {
                    h.tag = p[11];
                }
            }
            else if (command.endsWith("player")) {
                Fighter h = new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0,0,0);
                addActor(h.bindSlot(com.tallerix.engine.GameApplet.parseInt(p[11])));
            }
            else if (command.endsWith("cleric")) {
                Fighter h = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0,0,0).makeCleric());
                if (ct == 11) {
                    h.tag = p[11];
                }
            }
            else if (command.endsWith("boss")) {
                Fighter h = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0,0,0).makeBoss());
                if (ct == 11) {
                    h.tag = p[11];
                }
            }
            else if (command.endsWith("actor")) {
                Fighter h = addActor(new Fighter(images, startFrame, sprite, superLevel, maxLevel, team, facing, startX, startY, startZ, 0,0,0));
                if (ct == 11) {
                    h.tag = p[11];
                }
                h.mode = 3;
            }
            else {
                GameState.fatalError(new StringBuffer().append("ERROR: Unknown scene-create command \"").append(command).append("\"").toString());
            }
        }
        else if (command.equals("scene-init-dialog")) {
            // Hides the stat bar at once, closes the caption and player lines, then runs a frame
            // and puts every fighter into scripted idle; scene-init-caption below does the same
            // but closes dialogs instead of the caption.
            setStatBarEnabled(false, 0);
            closeCaption();
            closeAllLines();
            processScripts();
        }
        else if (command.equals("scene-init-caption")) {
            setStatBarEnabled(false, 0);
            closeAllDialogs();
            closeAllLines();
            processScripts();
        }
        else if (command.equals("scene-reload")) {
            GameState.queueStored(sceneHost.getResources());
            GameState.startLoadingStored();
        }
        else if (command.equals("scene-run")) {
            runFrame();
        }
        else if (command.equals("scene-end-pickup")) {
            // Picks who receives the pickups: slot 0 when only it is active, slot 1 when slot 0 is
            // inactive, otherwise whoever has the higher score, with ties going to slot 1. Returns
            // early when no player is alive.
            if (countLivingPlayers() == 0) return 1;
            MenuState nextAlly = null;
            if (GameState.characters[0].active == true && GameState.characters[1].active == false) {
                nextAlly = GameState.characters[0];
            } else if (GameState.characters[0].active == false) {
                nextAlly = GameState.characters[1];
            } else {
                if (GameState.characters[0].fighter.score > GameState.characters[1].fighter.score) {
                    nextAlly = GameState.characters[0];
                } else {
                    nextAlly = GameState.characters[1];
                }
            }
            Fighter f;
            int cnt = 0;
            for (int i = 0; i < actors.size(); i++) {
                f = (Fighter) actors.elementAt(i);
                // Each live mode 4 fighter whose current frame has damage type 60, has key actions
                // and a selectId other than -1 is queued on the receiver and performs the action
                // at keyActions[17] of its current action.
                if (f.mode == 4 && f.health > 0 && f.frame.damageType == 60 && f.action.keyActions != null && f.kind.selectId != -1) {
                    nextAlly.fighter.queueSpawn(f);
                    f.performAction(f.action.keyActions[17]);
                    cnt++;
                }
            }
        }
        else if (command.equals("scene-close-all")) {
            closeAll();
        }
        else {
            GameState.fatalError(new StringBuffer().append("ERROR: Unknown scene command \"").append(command).append("\"").toString());
        }
        return 1;
    }
    
    /**
     * Counts active slots whose fighter has positive health; an active slot is expected to have a
     * fighter.
     */
    int countLivingPlayers() {
        int cnt = 0;
        for (int i = 0; i < GameState.characters.length; i++) {
            if (GameState.characters[i].active) {
                if (GameState.characters[i].fighter.health > 0) cnt++;
            }
        }
        return cnt;
    }
    
    /**
     * True when no active slot has health above 0, including when no slot is active.
     */
    boolean allPlayersDead() {
        for (int i = 0; i < GameState.characters.length; i++) {
            if (GameState.characters[i].active) {
                if (GameState.characters[i].fighter.health > 0) return false;
            }
        }
        return true;
    }
    
    /**
     * Compares active slots with those whose fighter has its dead flag set; with no active slot, 0
     * == 0 gives true.
     */
    boolean allPlayersStatsDone() {
        int doneCnt = 0, tot = 0;
        for (int i = 0; i < GameState.characters.length; i++) {
            if (GameState.characters[i].active) {
                tot++;
                if (GameState.characters[i].fighter.dead == true) doneCnt++;
            }
        }
        return doneCnt == tot;
    }
    
    boolean isSceneOver() {
        // Over when every player is at zero health or no fighter has targets left; an empty actor
        // list counts as finished.
        if (allPlayersDead()) return true;
        if (allActorsFinished()) return true;
        return false;
    }
    
    boolean isSceneDone() {
        // Done when every active player's fighter is flagged dead or no fighter has hostiles left.
        if (allPlayersStatsDone()) return true;
        if (allActorsSkipped()) return true;        
        return false;
    }
    
    boolean allActorsFinished() {
        // Also true for an empty actor list; pending fighters are not checked.
        for (int i = 0; i < actors.size(); i++) {
            if (!((Fighter) actors.elementAt(i)).hasNoTargets()) return false;
        }
        return true;
    }
    
    boolean allActorsSkipped() {
        for (int i = 0; i < actors.size(); i++) {
            if (!((Fighter) actors.elementAt(i)).hasNoHostiles()) return false;
        }
        return true;
    }
    
    boolean allHostilesDefeated() {
        // Only fighters hostile to team 1 count; one of them with health above 0 keeps this false.
        Fighter f;
        for (int i = 0; i < actors.size(); i++) {
            f = (Fighter) actors.elementAt(i);
            if (f.isTeamHostile(1)) {
                if (f.health > 0) return false;
            }
        }
        return true;
    }
    
    boolean allHostilesGone() {
        // Unlike allHostilesDefeated, any hostile fighter still in the list, alive or not, keeps
        // this false until runFrame removes it after its dead flag is set.
        Fighter f;
        for (int i = 0; i < actors.size(); i++) {
            f = (Fighter) actors.elementAt(i);
            if (f.isTeamHostile(1)) {
                return false;
            }
        }
        return true;  
    }
    
    boolean allBehavioursDone() {
        // Checks active fighters only; pending ones are not included.
        for (int i = 0; i < actors.size(); i++) {
            if (!((Fighter) actors.elementAt(i)).behaviour.isFinished()) return false;
        }
        return true;
    }
        
    void processAi() {
        // The frame runs first so fighters still pending are admitted and included in the loop.
        runFrame();
        for (int  i = 0; i < actors.size(); i++) {
            ((Fighter) actors.elementAt(i)).resumeBehaviour();
        }
    }
    
    void processScripts() {
        runFrame();
        // Same frame-first order as processAi, but leaves every fighter in scripted idle.
        for (int  i = 0; i < actors.size(); i++) {
            ((Fighter) actors.elementAt(i)).returnToIdle();
        }
    }
    
    void closeAll() {
        // Only slides the stat bar shut; statBarEnabled keeps its value, so a later openStatBar
        // can reopen it.
        closeStatBar(0);
        closeCaption();
        closeAllDialogs();
        closeAllLines();
        closeHelp();
        closeMission();
    }
    
    void showMarkers() {
        // Sets blinkTimer to three seconds of frames at the current rate; runFrame draws the icon
        // and counts down while the timer is positive.
        for (int i = 0; i < actors.size(); i++) {
            Fighter f = (Fighter) actors.elementAt(i);
            if (f.mode == 1) {
                f.blinkTimer = ((GameState.frameRates[GameState.gameRate] * 3));
            }
        }
    }
    
    void setStatBarEnabled(boolean on, int delay) {
        // The bar slides only when its open state differs from the request; both directions wait
        // delay frames first.
        if (on == false) {
            statBarEnabled = false;
            if (statBarOpen) closeStatBar(delay);
        } else {
            statBarEnabled = true;
            if (!statBarOpen) openStatBar(delay);
        }
    }
            
    void showLine(int index, String text) {
        if (!statBarEnabled) return;
        if (index == 99999) {
            index = 1;
        } else {
            if (GameState.characters[index].fighter == null) return;
            if (GameState.characters[index].fighter.phase == 0) return;
        }

        int y = (GameState.gameMode == 0 ? 35 : 66);
        int x = 0, ax = 0, align = 0;
        int textWidth = GameState.fonts[2].measure(text);
        if (index == 0) {
            x = 3;
            ax = -textWidth - 8;
            align = 4;
        } else {
            x = GameState.canvasWidth - 5;
            ax = GameState.canvasWidth + textWidth + 8;
            align = 6;
        }

        // A line already showing is first eased back off-screen; then the new text is set, eased
        // in over 10 frames, held for as many frames as the text is wide in pixels (120 pixels
        // hold 120 frames), eased out and detached.
        Actor a = overlays.find(new StringBuffer().append("line-").append(index).toString());
        if (a == null) {
            a = new Actor(new StringBuffer().append("line-").append(index).toString(), GameState.fonts[2], align, ax, y, 10);
            overlays.add(a);
        } else {
            a.setAction(new MoveAction().moveEaseOut(ax, y, 10));
        }
        a.addAction(new ChainLink(text));
        a.addAction(new MoveAction().moveEaseIn(x, y, 10));
        a.addAction(new TimedAction(textWidth));
        a.addAction(new MoveAction().moveEaseOut(ax, y, 10).detach());
    }
    
    void closeLine(int index) {
        // Sends the line just past the edge it entered from, using the width of its current label,
        // and detaches it after 10 frames; an absent line is ignored.
        Actor a = overlays.find(new StringBuffer().append("line-").append(index).toString());
        if (a == null) return;
        int y = (GameState.gameMode == 0 ? 35 : 66);
        int x = 0;
        int textWidth = GameState.fonts[2].measure(a.style.label);
        if (index == 0) {
            x = -textWidth;
        } else {
            x = GameState.canvasWidth + textWidth;
        }
        a.setAction(new MoveAction().moveEaseOut(x, y, 10).detach());
    }
    
    // closes the scrolling text printouts if open
    void closeAllLines() {
        for (int i = 0; i < 2; i++) closeLine(i);
    }
    
    void openHelp() {
        // Only one help panel at a time. It starts 3 * guiIconB.maxY below the canvas, rises to y
        // canvasHeight in 10 frames, stays for 30 seconds of frames, then slides back down and
        // detaches.
        if (overlays.find("help-keys") != null) return;
        Actor a = new Actor("help-keys", new KeyLegendLayer(), 2, 0, (GameState.canvasHeight + GameState.guiIconB.maxY * 3), 10);
        a.addAction(new SetPositionAction(0, (GameState.canvasHeight + GameState.guiIconB.maxY * 3), 10));
        a.addAction(new MoveAction().moveEaseIn(0, GameState.canvasHeight, 10));
        a.addAction(new TimedAction(GameState.frameRates[GameState.gameRate] * 30));
        a.addAction(new MoveAction().moveEaseOut(0, (GameState.canvasHeight + GameState.guiIconB.maxY * 3), 10).detach());
        overlays.add(a);
    }
    
    void closeHelp() {
        // Replaces the queue with a 10-frame slide down and detach.
        Actor a = overlays.find("help-keys");
        if (a == null) return;
        a.setAction(new MoveAction().moveEaseOut(0, (GameState.canvasHeight + GameState.guiIconB.maxY * 3), 10).detach());
    }
    
    void toggleHelp() {
        if (overlays.find("help-keys") == null) {
            openHelp();
        } else {
            closeHelp();
        }
    }
    
    // slides the stat bar in if it is enabled
    void openStatBar(int delay) {
        // Snaps the panel to its hidden y 4 - statBarHeight, waits delay frames and eases it to y
        // 4 over 10 frames; these steps are appended to whatever the panel is still running.
        if (!statBarEnabled || statBarOpen) return;
        statBarOpen = true;
        statBarPanel.addAction(new SetPositionAction(3, 4 - statBarHeight, 0));
        statBarPanel.addAction(new TimedAction(delay));
        statBarPanel.addAction(new MoveAction().moveEaseOut(3, 4, 10));
        overlays.add(statBarPanel);
    }
    
    void closeStatBar(int delay) {
        // Mirror of openStatBar: snap to y 4, wait delay frames, hand this stage the
        // scene-line-close-all command through a SoundAction, then ease up by statBarHeight and
        // detach.
        if (!statBarOpen) return;
        statBarOpen = false;
        statBarPanel.addAction(new SetPositionAction(3, 4, 0));
        statBarPanel.addAction(new TimedAction(delay));
        statBarPanel.addAction(new SoundAction(this, "scene-line-close-all"));
        statBarPanel.addAction(new MoveAction().moveEaseOut(3, 4 - statBarHeight, 10).detach());
    }
    
    void showCaption(int bottomY, String textLine) {
        // Tokens are expanded before the width is measured.
        if (textLine == null) return;
        textLine = GameState.expandTextTokens(textLine);
        int len = GameState.fonts[2].measure(textLine);
        
        // The bar sits at bottomY - 3, centred on the canvas, and the text one pixel below it.
        bottomY -= 3;
        Actor a = overlays.find("caption-bar");
        if (a == null) {
            a = new Actor("caption-bar", new BorderRenderer(2), 0, GameState.canvasWidth / 2, bottomY, 0);
        }
        a.setAction(new SetPositionAction(GameState.canvasWidth / 2, bottomY, 0));
        // Bar and text last equally long: the bar waits len / 2 + 45 frames, while the text moves
        // in for 15, holds len / 2, leaves in 15 and waits 15, so a 200-pixel caption lasts 145
        // frames on both.
        a.addAction(new TimedAction((len / 2) + 45).detach());
        overlays.add(a);
        
        bottomY++;
        a = overlays.find("caption-text");
        if (a == null) {
            // The text starts just left of the canvas, slides to the centre with the "streak"
            // sound, then exits past the right edge.
            a = new Actor("caption-text", GameState.fonts[2], 0, -len, bottomY, 1);
        }
        a.setAction(new SetPositionAction(-len, bottomY, 1));
        a.addAction(new ChainLink(textLine));
        a.addAction(new MoveAction().moveEaseIn(GameState.canvasWidth / 2, bottomY, 15).setSound(GameState.loadAudio("streak")));
        a.addAction(new TimedAction(len / 2));
        a.addAction(new MoveAction().moveEaseOut((GameState.canvasWidth + len), bottomY, 15));
        a.addAction(new TimedAction(15).detach());
        overlays.add(a);        
    }
    
    void closeCaption() {
        // Shortens both to 5 frames: the text slides off to the right from its current y, the bar
        // waits 5 frames, and both detach. The caption bar is expected whenever the text exists.
        Actor a = overlays.find("caption-text");
        if (a == null) return; 
        int len = GameState.fonts[2].measure(a.style.label);
        overlays.find("caption-bar").setAction(new TimedAction(5).detach());
        a.setAction(new MoveAction().moveEaseOut((GameState.canvasWidth + len), (int) a.y, 5).detach());
    }
    
    boolean isCaptionDone() {
        // True when no caption is showing or its text actor has finished.
        Actor a = overlays.find("caption-text");
        if (a == null) return true;
        return a.isDone();
    }

    void showMission(int bottomY, String textLine) {
        // Same shape as showCaption, with a border style 0 bar, font 1, the "gogo" sound and the
        // text on the bar's own y. The bar's len / 2 + 36 frames end 9 frames before the text's
        // len / 2 + 45, with len measured in font 2.
        if (textLine == null) return;
        textLine = GameState.expandTextTokens(textLine);
        int len = GameState.fonts[2].measure(textLine);
        
        bottomY -= 3;
        Actor a = overlays.find("mission-bar");
        if (a == null) {
            a = new Actor("mission-bar", new BorderRenderer(0), 0, GameState.canvasWidth / 2, bottomY, 0);
        }
        a.setAction(new SetPositionAction(GameState.canvasWidth / 2, bottomY, 0));
        a.addAction(new TimedAction((len / 2) + 36).detach());
        overlays.add(a);
        
        a = overlays.find("mission-text");
        if (a == null) {
            a = new Actor("mission-text", GameState.fonts[1], 0, -len, bottomY, 1);
        }
        a.setAction(new SetPositionAction(-len, bottomY, 1));
        a.addAction(new ChainLink(textLine));
        a.addAction(new MoveAction().moveEaseIn(GameState.canvasWidth / 2, bottomY, 15).setSound(GameState.loadAudio("gogo")));
        a.addAction(new TimedAction(len / 2));
        a.addAction(new MoveAction().moveEaseOut((GameState.canvasWidth + len), bottomY, 15));
        a.addAction(new TimedAction(15).detach());
        overlays.add(a);        
    }
    
    void closeMission() {
        // Does nothing unless both mission actors exist; the exit distance is again measured in
        // font 2.
        Actor a = overlays.find("mission-text");
        if (a == null) return;
        int len = GameState.fonts[2].measure(a.style.label);
        Actor b = overlays.find("mission-bar");
        if (b == null) return;
        b.setAction(new TimedAction(5).detach());
        a.setAction(new MoveAction().moveEaseOut((GameState.canvasWidth + len), (int) a.y, 5).detach());
    }
    
    boolean isMissionDone() {
        // True when no mission text is showing or it has finished.
        Actor a = overlays.find("mission-text");
        if (a == null) return true;
        return a.isDone();
    }
        
    // note: supports empty lines for delayed adds
    void showDialog(String name, int side, String textLine) {
        // An unknown or null speaker forces side 3. Side 0 goes to (20, 20) from the left, side 2
        // to 20 pixels inside the bottom-right corner from the right, and every other side to the
        // canvas centre from the left; sides 1 and 3 share that position but use separate actors,
        // "dialog-1" and "dialog-3".
        Fighter f = findActor(name);
        if (f == null) side = 3;
        int destX, destZ, textAlign, startX;
        Actor a;
        if (side == 0) {
            destX = 20;
            destZ = 20;
            textAlign = 4;
            startX = -GameState.dialogBox.width;
        } else if (side == 2) {
            destX = (GameState.canvasWidth - 20);
            destZ = (GameState.canvasHeight - 20);
            textAlign = 8;
            startX = (GameState.canvasWidth + GameState.dialogBox.width);
        } else {
            // default slot - middle_center
            destX = GameState.canvasWidth / 2;
            destZ = GameState.canvasHeight / 2;
            textAlign = 0;
            startX = -GameState.dialogBox.width;
        }
        a = overlays.find(new StringBuffer().append("dialog-").append(side).toString());
        // A new box starts with an empty text link, snaps to its start and slides in over 20
        // frames with "streak".
        if (a == null) {
            a = new Actor(new StringBuffer().append("dialog-").append(side).toString(), new SpeechDialog(f,side), textAlign, startX, destZ, 0);
            a.setAction(new ChainLink(null));
            a.addAction(new SetPositionAction(startX, destZ, 0));
            a.addAction(new MoveAction().moveEaseIn(destX, destZ, 20).setSound(GameState.loadAudio("streak")));
        } else { 
            // A box already showing is asked whether name is its current speaker; on 0 it slides
            // out, clears, switches speaker with "set-actor|name" and slides back in.
            if (a.handleCommand(new StringBuffer().append("is-same-actor|").append(name).toString()) == 0) {
                a.addAction(new MoveAction().moveEaseOut(startX, (int) a.y, FADE_FRAMES));
                a.addAction(new ChainLink(null));
                a.addAction(new SoundAction(a, new StringBuffer().append("set-actor|").append(name).toString()));
                a.addAction(new MoveAction().moveEaseIn(destX, destZ, 20).setSound(GameState.loadAudio("streak")));
            }
        }
        if (f != null) {
            // A typewriter text step and a 10-frame hold follow in every case.
            a.addAction(new TypewriterTextBox(a, 316, 3, textLine));
        } else {
            a.addAction(new TypewriterTextBox(a, 316, 3, textLine));
        }
        a.addAction(new TimedAction(10));
        overlays.add(a);
    }
    
    void closeDialog(int side) {
        // Side 2 leaves to the right and every other side to the left, over FADE_FRAMES frames,
        // then detaches.
        Actor a = overlays.find(new StringBuffer().append("dialog-").append(side).toString());
        if (a == null) return;
        int exitX;
        if (side == 2) {
            exitX = (GameState.canvasWidth + GameState.dialogBox.width);
        } else {
            exitX = -GameState.dialogBox.width;
        }
        a.setAction(new MoveAction().moveEaseOut(exitX, (int) a.y, FADE_FRAMES).detach());
    }
    
    void closeAllDialogs() {
        // Sides 0 through 3 inclusive.
        for (int i = 0; i <= 3; i++) closeDialog(i);
    }
    
    boolean areAllDialogsDone() {
        Actor a;
        // True when every one of those dialog actors that exists has finished.
        for (int i = 0; i <= 3; i++) {
            a = overlays.find(new StringBuffer().append("dialog-").append(i).toString());
            if (a != null) if (!a.isDone()) return false;
        }
        return true;
    }
    
    void startTimer(int sec) {
        // Values above 99 are capped, so 150 becomes 99; negative values such as -1 pass through
        // unchanged.
        if (sec > 99) sec = 99;
        timerValue = sec; 
        timerElapsed = 0;
        timerRunning = true;
    }

    void stopTimer() {
        // Keeps the value and the elapsed count.
        timerRunning = false;        
    }
    
    void clearTimer() {
        timerValue = -1;
        timerElapsed = 0;
        timerRunning = false;
    }
        
    // flags actors outside the actor limits as offscreen
    private void updateLimits() {
        // Bounds are inclusive: a fighter exactly at minCameraX or maxCameraX stays on-screen.
        // Pending fighters are not checked.
        Fighter f;
        for (int i = 0; i < actors.size(); i++) {
            f = (Fighter) actors.elementAt(i);
            if (f.x < minCameraX) {
                f.offscreen = true;
            } else if (f.x > maxCameraX) {
                f.offscreen = true;
            } else {
                f.offscreen = false;
            } 
        }
    }
    
    // sets both camera scrolling and actor wrapping limits
    void setCameraLimits(int start, int width) {
        // Screens are 1-based and canvas-wide: on a 640-wide canvas, start 2 and width 1 give
        // 640..1279, and start 1 and width 3 on a 1536-wide world give 0..1919, clamped to 1535.
        // The actor limits are reset to the same range.
        scrollMin = (start - 1) * GameState.canvasWidth;
        scrollMax = ((start + width - 1) * GameState.canvasWidth) - 1;
        if (scrollMin < 0) {
            scrollMin = 0;
        }
        if (scrollMax > (worldWidth - 1)) {
            scrollMax = worldWidth - 1;
        }
        minCameraX = scrollMin;
        maxCameraX = scrollMax;
        updateLimits();
    }
    
    void setActorLimits(int start, int width) {
        // -1 removes the limits; otherwise the same screen arithmetic as setCameraLimits, applied
        // only to the actor limits.
        if (start == -1) {
            minCameraX = -99999;
            maxCameraX = 99999;
        } else {
            minCameraX = (start - 1) * GameState.canvasWidth;
            if (minCameraX < 0) {
                minCameraX = 0;
            }
            maxCameraX = ((start + width - 1) * GameState.canvasWidth) - 1;
            if (maxCameraX > (worldWidth - 1)) {
                maxCameraX = worldWidth - 1;
            }
        }
        updateLimits();
    }
    
    // Quads can be fractional, e.g. 3.6 screen widths into the stage
    void setCameraQuad(float quad) {
        // Worked: 2.5 on a 640-wide canvas puts the left edge at 1.5 * 640 = 960, clamped to
        // worldWidth - canvasWidth; y returns to 0.
        cameraMode = MODE_FIXED;
        int targetX = (int) ((quad - 1.0f) * GameState.canvasWidth);
        if (targetX < 0){
            targetX = 0;
        } else if (targetX > (worldWidth - GameState.canvasWidth)) {
            targetX = worldWidth - GameState.canvasWidth;
        }
        cameraX = targetX;
        cameraY = 0.0f;
    }
        
    void setCameraXY(int x, int y) {
        // Both axes are clamped so the view stays on the background.
        cameraMode = MODE_FIXED;
        if (x < 0) {
            x = 0;
        } else if (x > (worldWidth - GameState.canvasWidth)) {
            x = worldWidth - GameState.canvasWidth;
        }
        if (y < 0) {
            y = 0;
        } else if (y > (worldHeight - GameState.canvasHeight)) {
            y = worldHeight - GameState.canvasHeight;
        }
        cameraX = x;
        cameraY = y;
    }
        
    void setCameraActor(String actorTag) {
        // An unknown tag still replaces cameraTarget with null but leaves the mode unchanged.
        cameraTarget =findActor(actorTag);
        if (cameraTarget == null) return;
        cameraMode = MODE_CAMERA_ACTOR;
    }
    
    // centers the camera on the target actor within the actor limits
    void centerOnTargetActor() {
        if (cameraTarget == null) return;
        // Clamps to the actor limits, not the scroll range: the left edge stays between minCameraX
        // and maxCameraX - canvasWidth.
        cameraX = cameraTarget.x - (GameState.canvasWidth / 2);
        if (cameraX < minCameraX) {
            cameraX = minCameraX;
        } else if (cameraX > maxCameraX - GameState.canvasWidth) {
            cameraX = maxCameraX - GameState.canvasWidth;
        }
        cameraY = verticalHeightFactor(cameraTarget.y);
    }
    
    // maps a floor depth to a small vertical camera offset
    int verticalHeightFactor(float depth) {
        // Worked with floorHeight 113: depth 0 gives 8, depth 56 gives 8 * (1 - 56 / 121) ≈ 4.3,
        // truncated to 4, and depth 121 gives 0; the cast truncates toward zero, so slightly
        // deeper values also give 0.
        return (int) (MAX_VERTICAL_STEPS * (1.0f - depth / (floorHeight + MAX_VERTICAL_STEPS)));
    }
    
    void pushCameraActor(String actorTag) {
        // Same lookup behaviour as setCameraActor.
        cameraTarget = findActor(actorTag);
        if (cameraTarget == null) return;
        cameraMode = MODE_CAMERA_PUSHED;
    }
    
    // scrolls only when the target leaves the middle of the screen
    void followTargetActor() {
        if (cameraTarget == null) return;
        // Worked on a 640-wide canvas with margins 160 and 480: camera at 0 and target at 500
        // moves the camera to 20, while a target at 300 leaves it. The result is then kept inside
        // scrollMin..scrollMax - (canvasWidth - 1).
        if (cameraTarget.x < (cameraX + followLeftMargin)) {
            cameraX = cameraTarget.x - followLeftMargin;
        } else if (cameraTarget.x > (cameraX + followRightMargin)) {
            cameraX = cameraTarget.x - followRightMargin;
        }
        if (cameraX < scrollMin) {
            cameraX = scrollMin;
        } else if (cameraX > (scrollMax - (GameState.canvasWidth - 1))) {
            cameraX = scrollMax - (GameState.canvasWidth - 1);
        }
        cameraY = verticalHeightFactor(cameraTarget.y);
    }
    
    void moveCameraTo(int x, int y, int time, int nextMode) {
        // Three shortcuts set the camera and mode at once: already at the point, point equal to
        // the last arc's target, or under 15 pixels away. The second makes a framing mode that
        // computes the same point again after its arc snap instead of starting a new arc. These
        // tests use the unclamped point; clamping comes after.
        if ((x == cameraX) && (y == cameraY)) {
            cameraX = x;
            cameraY = y;
            cameraMode = nextMode;
            return;
        }
        if ((x == moveTargetX) && (y == moveTargetY)) {
            cameraX = x;
            cameraY = y;
            cameraMode = nextMode;
            return;
        }
        // close enough: jump straight there
        if (com.tallerix.engine.GameApplet.distance(cameraX, cameraY, x, y) < 15.0f) {
            cameraX = x;
            cameraY = y;
            cameraMode = nextMode;
            return;
        }

        if (x < 0) {
            x = 0;
        } else if (x > (worldWidth - GameState.canvasWidth)) {
            x = worldWidth - GameState.canvasWidth;
        }
        if (y < 0) {
            y = 0;
        } else if (y > (worldHeight - GameState.canvasHeight)) {
            y = worldHeight - GameState.canvasHeight;
        }
        // Deceleration per axis uses a = 2 * s / t², split by the direction angle. Worked: (0, 0)
        // to (300, 0) in 10 frames gives dist 300 and moveAccelX 6; runFrame then puts the camera
        // at 300 - 0.5 * 6 * (10 - k)², i.e. 0, 225 and 297 at k = 0, 5 and 9, and 300 when the
        // move ends.
        cameraMode = MODE_ARC_MOVE;
        moveElapsed = 0;
        moveDuration = time;
        moveTargetX = x;
        moveTargetY = y;
        float dx = moveTargetX - cameraX;
        float dy = moveTargetY - cameraY;
        double angle;
        // Direction angle in 0..2π built from atan by quadrant; axis-aligned moves are handled
        // separately, so dy / dx is only computed when dx is not 0.
        if (dx == 0) {
            if (dy == 0) {
                angle = 0.0;
            } else {
                if (dy > 0.0) {
                    angle = Math.PI / 2;
                } else {
                    angle = (3 * Math.PI / 2);
                }
            }
        } else if (dy == 0) {
            if (dx > 0.0) {
                angle = 0.0;
            } else {
                angle = Math.PI;
            }
        } else {
            if (dx < 0) {
                angle = Math.atan(dy / dx) + Math.PI;
            } else {
                if (dy < 0) {
                    angle = Math.atan(dy / dx) + (2 * Math.PI);
                } else {
                    angle = Math.atan(dy / dx);
                }
            }
        }

        // a = 2 * s / t * t;
        float dist = com.tallerix.engine.GameApplet.distance(cameraX, cameraY,moveTargetX, moveTargetY);
        // A zero delta gives zero acceleration on that axis. A time of 0 gives an infinite value,
        // but runFrame then ends the move on its first frame and lands on the target.
        if (dx == 0) {
            moveAccelX = 0;
        } else {
            moveAccelX = (float) (Math.cos(angle) * (2 * dist / Math.pow(moveDuration, 2.0)));
        }
        if (dy == 0) {
            moveAccelY = 0;
        } else {
            moveAccelY = (float) (Math.sin(angle) * (2 * dist / Math.pow(moveDuration, 2.0)));
        }
        moveEndMode = nextMode;
    }
    
    // frames all living actors that are not pickups or inert sprites
    void frameActorsInView() {
        // Sets the mode first so runFrame keeps reframing each frame; if no fighter qualifies it
        // returns with the camera unmoved.
        cameraMode = MODE_ALL_ACTORS;
        float totalY, averageY;
        int furthestLeft;
        int furthestRight;
        int allowedOffScreen;
        int count;
        Fighter f;

        totalY = 0.0f;
        furthestLeft = 99999;
        furthestRight = 0;
        count = 0;
        for (int i = 0; i < actors.size(); i++) {
            f = (Fighter) actors.elementAt(i);
            if (f == null) continue;
            if (f.health <= 0) continue;
            if (f.mode == 0) continue;
            if (f.mode == 4) continue;
            if (f.x > furthestRight) {
                furthestRight = (int) f.x;
            }
            if (f.x < furthestLeft) {
                furthestLeft = (int) f.x;
            }
            totalY += f.y;
            count++;
        }
        if (count == 0) return;

        averageY = totalY / count;
        
        // allowedOffScreen is the spare width. When the group is wider than the canvas, both
        // extremes are pulled inward by half the excess: fighters at 100 and 900 on a 640-wide
        // canvas give -160, so the span becomes 180..820.
        allowedOffScreen = GameState.canvasWidth - (furthestRight - furthestLeft);
        if (allowedOffScreen < 0) {
            furthestLeft = (int) (furthestLeft - ((float) allowedOffScreen / 2.0f));
            furthestRight = (int) (furthestRight + ((float) allowedOffScreen / 2.0f));
        }
        int x = (int) cameraX;
        // With more spare width than both margins together, the camera scrolls only when an
        // extreme crosses a margin; otherwise it centres on the span, e.g. (180 + 820) / 2 - 320 =
        // 180 for the case above.
        if (allowedOffScreen > (followLeftMargin * 2)) {
            if (furthestLeft < cameraX + followLeftMargin) {
                x = furthestLeft - followLeftMargin;
            } else if (furthestRight > cameraX + followRightMargin) {
                x = furthestRight - followRightMargin;
            }
        } else {
            // middle 
            x = ((furthestRight + furthestLeft) / 2) - (GameState.canvasWidth / 2);
        }

        // The target is clamped to the scroll range and reached by a 10-frame arc that hands back
        // to this mode; y comes from the fighters' average depth.
        if (x < scrollMin) {
            x = scrollMin;
        } else if (x > (scrollMax - GameState.canvasWidth + 1)) {
            x = scrollMax - GameState.canvasWidth + 1;
        }
        moveCameraTo(x, verticalHeightFactor(averageY), 10, MODE_ALL_ACTORS);
    }
    
    void frameHeroes() {
        // Same framing as frameActorsInView, but over active, living player fighters instead of
        // the actor list.
        cameraMode = MODE_PLAYERS;
        float totalY, averageY;
        int furthestLeft;
        int furthestRight;
        int allowedOffScreen;
        int count;

        totalY = 0.0f;
        furthestLeft = 99999;
        furthestRight = 0;
        count = 0;
        for (int i = 0; i < GameState.characters.length; i++) {
            Fighter f = GameState.characters[i].fighter;
            if (f == null) continue;
            if (GameState.characters[i].active == false) continue;
            if (f.health <= 0) continue;
            if (f.x > furthestRight) {
                furthestRight = (int) f.x;
            }
            if (f.x < furthestLeft) {
                furthestLeft = (int) f.x;
            }
            totalY += f.y;
            count++;
        }
        if (count == 0) return;

        averageY = totalY / count;
        // When two or more players stand a full canvas width apart or more, the actor limits are
        // replaced by their span; offscreen flags are not recomputed here.
        if (count >= 2) {
            // check our threshold if we are side by side already at 2 or more in party
            int dw = furthestRight - furthestLeft;
            if (dw < GameState.canvasWidth) {
            } else {
                minCameraX = furthestLeft;
                maxCameraX = furthestRight;
            }
        }
        
        allowedOffScreen = GameState.canvasWidth - (furthestRight - furthestLeft);
        if (allowedOffScreen < 0) {
            furthestLeft = (int) (furthestLeft - ((float) allowedOffScreen / 2.0f));
            furthestRight = (int) (furthestRight + ((float) allowedOffScreen / 2.0f));
        }
        int x = (int) cameraX;
        if (allowedOffScreen > (followLeftMargin * 2)) {
            if (furthestLeft < cameraX + followLeftMargin) {
                x = furthestLeft - followLeftMargin;
            } else if (furthestRight > cameraX + followRightMargin) {
                x = furthestRight - followRightMargin;
            }
        } else {
            // middle 
            x = ((furthestRight + furthestLeft) / 2) - (GameState.canvasWidth / 2);
        }

        if (x < scrollMin) {
            x = scrollMin;
        } else if (x > (scrollMax - GameState.canvasWidth + 1)) {
            x = scrollMax - GameState.canvasWidth + 1;
        }
        moveCameraTo(x, verticalHeightFactor(averageY), 10, MODE_PLAYERS);
    }

    // frames players approaching from the left
    void frameHeroesForward() {
        // Unlike frameHeroes, the leftmost player is put at the left follow margin whatever the
        // spread: leftmost at 400 with margin 160 gives 240 before clamping.
        cameraMode = MODE_PLAYERS;
        float totalY, averageY;
        int furthestLeft;
        int furthestRight;
        int count;

        totalY = 0.0f;
        furthestLeft = 99999;
        furthestRight = 0;
        count = 0;
        for (int i = 0; i < GameState.characters.length; i++) {
            Fighter f = GameState.characters[i].fighter;
            if (f == null) continue;
            if (GameState.characters[i].active == false) continue;
            if (f.health <= 0) continue;
            if (f.x > furthestRight) {
                furthestRight = (int) f.x;
            }
            if (f.x < furthestLeft) {
                furthestLeft = (int) f.x;
            }
            totalY += f.y;
            count++;
        }
        if (count == 0) return;

        averageY = totalY / count;
        if (count >= 2) {
            // check our threshold if we are side by side already at 2 or more in party
            int dw = furthestRight - furthestLeft;
            if (dw < GameState.canvasWidth) {
            } else {
                minCameraX = furthestLeft;
                maxCameraX = furthestRight;
            }
        }

        int x = furthestLeft - followLeftMargin;

        if (x < scrollMin) {
            x = scrollMin;
        } else if (x > (scrollMax - GameState.canvasWidth + 1)) {
            x = scrollMax - GameState.canvasWidth + 1;
        }
        moveCameraTo(x, verticalHeightFactor(averageY), 10, MODE_PLAYERS);
    }
    
    // plays a sound only if the position is near the visible area
    AudioClip playAudioAt(String tag, float posX) {
        // Both bounds are exclusive: on a 640-wide canvas with cameraX 1000 it plays for 872 < x <
        // 1768. Returns the clip, or null when out of range.
        if (posX > cameraX - CAMERA_MARGIN) {
            if (posX < cameraX + GameState.canvasWidth + CAMERA_MARGIN) {
                return GameState.playAudioResource(tag);
            }
        }
        return null;
    }
        
    AudioClip playActorAudio(String tag, String name) {
        // An unknown actor returns null with no sound.
        Fighter f = findActor(name);
        if (f == null) return null;
        return playAudioAt(tag, f.x);
    }

    // tints from the current color to the given one
    void startHue(int steps, int r, int g, int b) {
        // Ignored for -1 steps or while a spotlight is active. Worked: from 0 to -255 in 15 steps
        // gives a step of -17 per channel.
        if (steps == -1) return; 
        if (activeCameraTarget != null) return; 
        hueRunning = true;
        hueFinished = false;
        hueSteps = steps;
        hueFromRed = hueRed;
        hueFromGreen = hueGreen;
        hueFromBlue = hueBlue;
        hueToRed = r;
        hueToGreen = g;
        hueToBlue = b;
        hueElapsed = 0;
        hueRed = hueFromRed;
        hueBlue = hueFromBlue;
        hueGreen = hueFromGreen;
        hueStepRed = (hueToRed - hueFromRed) / hueSteps;
        hueStepGreen = (hueToGreen - hueFromGreen) / hueSteps;
        hueStepBlue = (hueToBlue - hueFromBlue) / hueSteps;
    }

    // tints from one given color to another
    void startHueFull(int steps, int fromR, int fromG, int fromB, int toR, int toG, int toB) {
        // Same as startHue, but starting from the given color instead of the current shift.
        if (steps == -1) return; 
        if (activeCameraTarget != null) return; 
        hueRunning = true;
        hueFinished = false;
        hueSteps = steps;
        hueFromRed = fromR;
        hueFromGreen = fromG;
        hueFromBlue = fromB;
        hueToRed = toR;
        hueToGreen = toG;
        hueToBlue = toB;
        hueElapsed = 0;
        hueRed = hueFromRed;
        hueGreen = hueFromGreen;
        hueBlue = hueFromBlue;
        hueStepRed = (hueToRed - hueFromRed) / hueSteps;
        hueStepGreen = (hueToGreen - hueFromGreen) / hueSteps;
        hueStepBlue = (hueToBlue - hueFromBlue) / hueSteps;
    }

    // stops any running tint
    void clearHue() {
        // Ignored during a spotlight. The current shift values are kept, so a later startHue
        // starts from where this tint stopped.
        if (activeCameraTarget != null) return; 
        hueElapsed = 0;
        hueSteps = 0;
        hueRunning = false;
        hueFinished = false;
    }
        
    // fades in from black
    void fadeIn() {
        // Steps of 17 per channel: runFrame shifts by -255, -238 and so on, and on the sixteenth
        // frame by 0, at which point the tint switches itself off.
        startHueFull(FADE_FRAMES, -255, -255, -255, 0, 0, 0);
    }

    // fades out to black
    void fadeOut() {
        // Ends at -255 per channel; since that is not zero, the darkening stays applied after the
        // fade.
        startHue(FADE_FRAMES, -255, -255, -255);
    }
        
    // starts a decaying vertical screen quake
    void quake(int power) {
        // Ignored for power 0 or during a spotlight. Worked: power 8 gives vertical offsets 8, -6,
        // 4, -3, 2, -1, 1, -1, then 0 ends it, since the strength shrinks by a quarter each frame
        // and the cast truncates.
        if (power == 0) return;
        if (activeCameraTarget != null) return; 
        quakeDone = false;
        quakeRunning = true;
        quakeStrength = power;
        quakeDir = 1.0f;        
    }
                
    // slows the frame rate, easing back by the decay factor each frame
    void shake(int amount, float decay) { 
        // Worked: shake(15, .85) lowers the rate by 12 on the first frame (15 * .85 = 12.75), and
        // the base rate returns after 17 frames, when the amount truncates to 0.
        if (!GameState.slowMode) return;
        shakeAmount = amount;
        shakeDecay = decay;
    }
    
    
    // queues an actor for the spotlight effect if it is near the view
    void queueCameraTarget(Fighter target) {
        // followLeftMargin is used on both sides: on a 640-wide canvas with cameraX 1000, a target
        // from 840 to 1800 inclusive is accepted.
        if (target.x < (cameraX - followLeftMargin)) return;
        if (target.x > (cameraX + GameState.canvasWidth + followLeftMargin)) return;
        pendingCameraTarget = target;
    }

    // queues an action whose camera effects start on the next frame
    void queueActionCamera(Fighter target, ActorAction act) {
        // A later call before the next frame replaces the earlier one.
        cameraEffectTarget = target;
        cameraEffect = act;
    }

    // Advances the scene by one frame: spotlight effects, camera, drawing and actor updates.
    void runFrame() {
        Fighter ally;
        // quitters records whether a mode 1 fighter joined or was removed this frame, which
        // triggers re-levelling of enemies below.
        boolean quitters = false;
        
        // A pending spotlight takes priority, and an action camera effect stays queued for a later
        // frame. activeCameraTarget is cleared before startHueFull because that method refuses to
        // run during a spotlight; the 10-step fade to black runs only when hue is enabled.
        if (pendingCameraTarget != null) {
            activeCameraTarget = null;
            cameraEffectTarget = null;
            shake(15, .85f);
            if (GameState.hueEnabled) {
                startHueFull(10, 0,0,0,-255,-255,-255);
            }
            GameState.stopMusic();
            activeCameraTarget = pendingCameraTarget;
            pendingCameraTarget = null;
        } else if (cameraEffectTarget != null) {
            // The spotlight is ended first for the same reason: clearHue and quake return early
            // while it is active. The fighter's own tint runs only when the action asks for steps
            // and hue is enabled.
            activeCameraTarget = null;
            clearHue();
            shake(8, .85f);
            quake(cameraEffect.sceneQuakeSize);
            if (cameraEffect.sceneHueSteps > 0) {
                if (GameState.hueEnabled) {
                    cameraEffectTarget.startHue(cameraEffect.sceneHueSteps, cameraEffectTarget.tintIndex);
                }
            }
            GameState.playMusic();
            cameraEffectTarget = null;
        }
         
        // The camera moves before anything is drawn, so this frame uses the new position.
        if (cameraMode == MODE_CAMERA_ACTOR) {
            centerOnTargetActor();
        } else if (cameraMode == MODE_CAMERA_PUSHED) {
            // track the person we are chasing
            followTargetActor();
        } else if (cameraMode == MODE_PLAYERS) {
            frameHeroes();
        } else if (cameraMode == MODE_ALL_ACTORS) {
            frameActorsInView();
        } else if (cameraMode == MODE_ARC_MOVE) {
            // Position is computed from the frames remaining, so the camera starts at its original
            // point and slows into the target; when moveElapsed reaches moveDuration it lands
            // exactly and switches to moveEndMode.
            if (moveElapsed < moveDuration) {
                // decelerate into the target: s = 0.5 * a * t^2
                cameraX = moveTargetX - ((float) (.5f * moveAccelX * Math.pow(moveDuration - moveElapsed, 2.0)));
                cameraY = moveTargetY - ((float) (.5f * moveAccelY * Math.pow(moveDuration - moveElapsed, 2.0)));
                moveElapsed++;
            } else {
                cameraX = moveTargetX;
                cameraY = moveTargetY;
                cameraMode = moveEndMode;
            }
        }
        
        // DISPLAY SYSTEM
        int drawX = (int) -cameraX;
        // The background is bottom-aligned to the canvas and cameraY pushes it down: a 392-high
        // background on a 300-high canvas with cameraY 8 is drawn at y -84.
        int drawY = ((int) cameraY) + GameState.canvasHeight - background.height;
        int quakeX = 0;
        // The quake offset is added only to the background and parallax y; fighters are drawn at
        // drawY + floorTop without it.
        if (quakeRunning) {
            quakeX = (int) (quakeStrength * quakeDir);
            if (quakeX != 0) {
                quakeDir *= -1.0f;
                quakeStrength *= .75f;
            } else {
                quakeRunning = false;
                quakeDone = true;
            }
        }
        background.blitClipped(GameState.backBuffer, drawX, drawY + quakeX);

        // Pending fighters join after the background and before frame data and drawing, so they
        // appear this frame. The loop rereads the size, so fighters queued by enterStage or a
        // first action are admitted in the same pass before the list is emptied.
        if (pendingActors.size() > 0) {
            for (int i = 0; i < pendingActors.size(); i++) {
                ally = (Fighter) pendingActors.elementAt(i);
                if (ally.mode == 1) {
                    quitters = true;
                }
                actors.addElement(ally);
                ally.enterStage(this);
                ally.performAction(ally.actionIndex);
            }
            pendingActors.removeAllElements();
        }
        for (int i = 0; i < actors.size(); i++) {
            ((Fighter) actors.elementAt(i)).updateFrameData();
        }

        // The debug view draws the floor band's top and bottom in blue and each floor block in
        // yellow, relative to floorTop.
        if (GameState.debugOverlay) {
            // show floor limits and blocks as well
            GameState.backBuffer.drawHLine(Color.blue.getRGB(), 0, drawY + floorTop, GameState.canvasWidth);
            GameState.backBuffer.drawHLine(Color.blue.getRGB(), 0, drawY + floorTop + floorHeight, GameState.canvasWidth);
            if (floorBlocks != null) {
                for (int i = 0; i < floorBlocks.length; i++) {
                    GameState.backBuffer.drawRectOutlineClipped(Color.yellow.getRGB(), floorBlocks[i].left - ((int) cameraX), drawY + floorTop + floorBlocks[i].top, floorBlocks[i].width, floorBlocks[i].height);
                }
            }
        }
        
        // Layers are skipped only while a spotlight is active with hue enabled.
        if (activeCameraTarget == null || !GameState.hueEnabled) {
            for (int i = 0; i < actors.size(); i++) {
                ((Fighter) actors.elementAt(i)).drawLayers(drawX, drawY + floorTop);
            }
        }

        // sort draw order by floor depth
        int[] zs = new int[actors.size()];
        for (int i = 0; i < zs.length;i++) {
            zs[i] = i;
        }
        int ct = zs.length;
        // Bubble sort of indices by y, so lower y is drawn first and deeper fighters on top; the
        // strict comparison keeps list order for equal y, and a pass with no swap stops early.
        while (--ct >= 0) {
            boolean moved = false;
            int swap;
            Fighter a, b;
            for (int i = 0; i < ct;i++) {
                a = (Fighter) actors.elementAt(zs[i]);
                b = (Fighter) actors.elementAt(zs[i + 1]);
                if (a.y > b.y) {
                    swap = zs[i];
                    zs[i] = zs[i + 1];
                    zs[i + 1] = swap;
                    moved = true;
                }
            }
            if (moved == false) {
                break;
            }
        }

        // Icons and health bars are drawn only for fighters outside modes 0, 4 and 5 whose kind's
        // actorType is not 1: a mode 1 fighter with blinkTimer left shows its icon and counts
        // down; otherwise, with foresight on, a phase 1 fighter that is flashing or downed shows
        // its health bar.
        if (activeCameraTarget == null) {
            for (int i = 0; i < zs.length; i++) {
                Fighter nextFighter = (Fighter) actors.elementAt(zs[i]);
                nextFighter.drawFrame(drawX, drawY + floorTop);
                if (GameState.debugOverlay) nextFighter.drawHitboxes(drawX, drawY + floorTop);
                if (nextFighter.mode != 0 && nextFighter.mode != 5 && nextFighter.mode != 4 && nextFighter.kind.actorType != 1) {
                    if (nextFighter.blinkTimer > 0 && nextFighter.mode == 1) {
                        nextFighter.drawIcon(drawX, drawY + floorTop);
                        nextFighter.blinkTimer--;
                    } else if (GameState.foresight && (nextFighter.flashTimer > 0 || nextFighter.downed) && nextFighter.phase == 1) {
                        nextFighter.drawHealthBar(drawX, drawY + floorTop);
                        nextFighter.flashTimer--;
                    }
                }
            }
            if (GameState.miniStats) {
                // layers out midground parallaxes
                if (foregrounds != null) {
                    // parallax factor from the camera's offset to the stage center
                    float shift = (worldWidth / 2 - (cameraX + GameState.canvasWidth / 2)) / (worldWidth / 2 - GameState.canvasWidth / 2);

                    // shift is 1 with the view at the left end, 0 at the centre and -1 at the
                    // right end: a 1536-wide world and a 640-wide canvas give (768 - 320) / 448 =
                    // 1 at cameraX 0. Each layer is drawn at -cameraX + parallax.width plus shift
                    // times parallax.height; frame 5 centres the sprite there and frame 4
                    // right-aligns it. Its bottom sits on the canvas bottom, moved by cameraY and
                    // the quake.
                    Marker parallax;
                    for (int i = 0; i < foregrounds.length; i++) {
                        parallax = foregrounds[i];
                        int levelX = (int) (-cameraX + parallax.width + (shift * parallax.height));
                        if (parallax.frame == 5) {
                            levelX -= parallax.sprite.width / 2;
                        } else if (parallax.frame == 4) {
                            levelX -= parallax.sprite.width;
                        }
                        int levelY = GameState.canvasHeight - parallax.sprite.height + (int) cameraY + quakeX;
                        parallax.sprite.drawRunsClipped(GameState.backBuffer, levelX, levelY);
                    }
                }
            }
        }

        // The tint shifts everything drawn so far, so fighters drawn afterwards for a spotlight
        // stay untinted. At the last step hueFinished is set, and the tint switches off only if
        // the final values are all 0; otherwise it keeps being applied every frame.
        if (hueRunning)
        {
            int r = (int) hueRed;
            int g = (int) hueGreen;
            int b = (int) hueBlue;
            GameState.backBuffer.shiftColors(r, g, b);
            if (hueElapsed <= hueSteps) {
                hueElapsed++;
                if (hueElapsed > hueSteps) {
                    if (r == 0 && g == 0 && b == 0) {
                        hueRunning = false;
                    }
                    hueFinished = true;
                } else {
                    hueRed += hueStepRed;
                    hueGreen += hueStepGreen;
                    hueBlue += hueStepBlue;
                }
            }
        }

        // With hue, every fighter other than the spotlit one and actorType 2 fighters is drawn as
        // a shadow, and the parallax layers are drawn fully darkened; without hue the screen is
        // cleared to 0 and only those fighters are drawn.
        if (activeCameraTarget != null) {
            if (GameState.hueEnabled == true) {
                for (int i = 0; i < zs.length; i++) {
                    Fighter nextFighter = (Fighter) actors.elementAt(zs[i]);
                    if (nextFighter != activeCameraTarget && nextFighter.kind.actorType != 2) {
                        nextFighter.drawShadow(drawX, drawY + floorTop);
                    } else {
                        nextFighter.drawFrame(drawX, drawY + floorTop);
                    }
                }
                if (GameState.miniStats) {
                    // midground parallaxes drawn darkened
                    if (foregrounds != null) {
                        float shift = (worldWidth / 2 - (cameraX + GameState.canvasWidth / 2)) / (worldWidth / 2 - GameState.canvasWidth / 2);

                        Marker parallax;
                        for (int i = 0; i < foregrounds.length; i++) {
                            parallax = foregrounds[i];
                            int levelX = (int) (-cameraX + parallax.width + (shift * parallax.height));
                            if (parallax.frame == 5) {
                                levelX -= parallax.sprite.width / 2;
                            } else if (parallax.frame == 4) {
                                levelX -= parallax.sprite.width;
                            }
                            int levelY = GameState.canvasHeight - parallax.sprite.height + (int) cameraY + quakeX;
                            parallax.sprite.tintRunsClipped(GameState.backBuffer, levelX, levelY, -255, -255, -255);
                        }
                    }
                }
            } else {
                GameState.backBuffer.clear(0);

                // show only the spotlighted actor and its effects
                for (int i = 0; i < zs.length; i++) {
                    Fighter nextFighter = (Fighter) actors.elementAt(zs[i]);
                    if (nextFighter == activeCameraTarget || nextFighter.kind.actorType == 2) {
                        nextFighter.drawFrame(drawX, drawY + floorTop);
                    }
                }
            }
        }

        // Attacks are applied for all fighters before any of them updates.
        for (int i = 0;i < actors.size(); i++) {
            ((Fighter) actors.elementAt(i)).applyAttacks();
        }
        
        if (activeCameraTarget == null) {
            // The index advances only when nothing was removed, so a removal does not skip the
            // next fighter. If an update queues a spotlight, the frame stops there, skipping later
            // updates, removals, enemy re-levelling, overlay updates, the frame count and the
            // frame-rate easing.
            int i = 0;
            while (i < actors.size()) { 
                Fighter fighter = (Fighter) actors.elementAt(i);
                fighter.update();
                // a spotlight was queued during the update
                if (pendingCameraTarget != null) {
                    return;
                }
                if (fighter.phase == 1) {
                    fighter.regenerate();
                }
                // A removed fighter's health is forced to 0; a removed mode 1 fighter also drops
                // lastTarget and triggers re-levelling.
                if (fighter.dead) {
                    // remove from game
                    actors.removeElementAt(i);
                    fighter.health = 0;
                    if (fighter.mode == 1) {
                        quitters = true;
                        fighter.lastTarget = null;
                    }
                } else {
                    i++;
                }
            }
        } else {
            // During a spotlight only the spotlit fighter and actorType 2 fighters update, and
            // nothing is removed.
            for (int i = 0; i < actors.size(); i++) {
                Fighter fighter = (Fighter) actors.elementAt(i);
                if (fighter == activeCameraTarget || fighter.kind.actorType == 2) {
                    fighter.update();
                }
            }
        }

        // Outside game mode 7, every fighter without a player slot that is hostile to slot 0's
        // team is re-levelled at its current level for the new number of living players, which is
        // also stored in livingPlayers.
        if (quitters) {
            if (GameState.gameMode != 7) {
                livingPlayers = countLivingPlayers();
                for (int i = 0; i < actors.size(); i++) {
                    Fighter fighter = (Fighter) actors.elementAt(i);
                    if (fighter.slot != null) continue;
                    if (fighter.isTeamHostile(GameState.characters[0].team)) {
                        fighter.applyLevel(fighter.level, livingPlayers);
                    }
                }
            }
        }
        // Overlays advance once per completed frame.
        overlays.update();
        frameCounter++;
        
        // Each frame the rate is lowered by the truncated amount, and it is restored in full once
        // the amount truncates to 0, which also clears the decay.
        if (shakeAmount > 0.0f) {
            shakeAmount *= shakeDecay;
            if ((int) shakeAmount == 0) {
                shakeAmount = 0;
                shakeDecay = 0;

                GameState.setTargetFps(GameState.frameRates[GameState.gameRate]);
            } else {
                GameState.setTargetFps(GameState.frameRates[GameState.gameRate] - (int) shakeAmount);
            }
        }
    }    
}
