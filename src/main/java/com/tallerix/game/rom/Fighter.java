/*
 * Models one stage actor in a brawler, with a single class serving player-bound fighters
 * (bindSlot), AI-driven enemies and helpers such as orbiting fairies, wards, particles and spawned
 * pickups, which are told apart by mode, team, root and the attached behaviour controller.
 * updateFrameData looks up the current action and frame in def and projects the collision boxes
 * that applyAttacks and update read. applyAttacks tests this actor's attack box against other
 * stage actors and pushes ActorEvent records into their incoming queues. update advances
 * animation, tweens and shake, moves with terrain, body and gravity handling, turns the incoming
 * queue into pickups, heals, blocks or damage, and passes the chosen action to performAction,
 * which pays costs, spawns child Fighters and fires effects. The constructor installs a
 * WalkController as idle behaviour; a bindSlot or make call then sets mode and the next
 * controller, and stage must be set through enterStage before any stage-touching method runs.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;
import com.tallerix.engine.Point2;
import com.tallerix.engine.Rect;

import java.applet.AudioClip;
import java.util.Vector;

/**
 * One on-stage actor. Every participant, from player to particle, is an instance; its role comes
 * from mode, team, root and whichever GameScreen controller drives it, not from a subclass.
 */
class Fighter {

	////////////////////////////////
	/// constants
	////////////////////////////////

	// Animation defaults
	private final int baseAnimRate = 5;
	private final int animStepTicks = 4;
	private final int fairyOffset = 5;

	// Physics
	private final int maxHeight = 200;
	private final float criticalRatio = 0.75f;
	/**
	 * Used with maxHeight by drawLayers: aura = 0.75 + min(z, 200) / 200 * 0.2, so the shadow
	 * factor runs from 0.75 on the ground to 0.95 at a height of 200 or more.
	 */
	private final float depthShadeRange = 0.2f;
	private final int spriteWidth = 32;
	private final int spriteHeight = 32;
	/**
	 * applyLevel multiplies maxHealth by lowHealthRatio to set lowHealthLine and by criticalRatio
	 * to set criticalLine; with maxHealth 200 these are 20 and 150. reactToHit compares against
	 * the first, flashLowHealth against the second.
	 */
	private final float lowHealthRatio = 0.1f;
	private final float hitRatio = 0.75f;

	// Magic defaults
	private final int guardThreshold = 10;
	private final int bonusHitStun = 2;
	private final int maxBlockFrames = 8;
	private final int hitFlashLength = 9;

	// Rage settings
	private final int maxRageLevel = 3;
	private final int dashLength = 40;
	private final float dashStrength = 0.35f;
	private final float jumpStrength = 0.25f;
	private final float gravityScale = 0.2f;
	private final float airDrag = 0.15f;
	/**
	 * performAction scales moveType 0 forces by 1 + 0.075 * superLevel, so at super level 2 an
	 * action's push is 1.15 times its table value.
	 */
	private final float superMultiplier = 0.075f;
	private final int maxComboSize = 7;

	// Modes
	private final int stateNone = 0;
	private final int stateWalk = 1;
	private final int stateAttack = 2;
	private final int stateHurt = 3;
	private final int stateBlock = 4;
	private final int stateJump = 5;
	private final int stateDown = 6;
	private final int stateRise = 7;
	private final int stateGuard = 8;
	private final int stateDash = 9;
	private final int stateSpecial = 10;

	////////////////////////////////
	/// instance
	////////////////////////////////

	// Identity
	String tag;
	String name;
	String title;
	/**
	 * Source of the actions, frames, stances and types tables; actionIndex, animIndex and
	 * action.actionStance index into it.
	 */
	CharacterDef def;
	/**
	 * Type entry chosen from def.types at construction; it supplies the start offset, the solid
	 * and weak boxes, the stat totals (totalHm, totalGuard, totalResist, totalKo, totalSpl) and
	 * the onStart, onFall and dieEffects data.
	 */
	ActorType kind;
	Actor renderer;
	/**
	 * Owner that receives credit. It is this fighter unless attachTo or a spawner reassigns it;
	 * applyAttacks never hits the root, and score, combo, victims and rage-based power all go
	 * through hy.root.
	 */
	Fighter root;
	/**
	 * Null until enterStage; most methods dereference it without a check, so they must not run
	 * before the fighter has a stage.
	 */
	Stage stage;

	// Position and motion
	float x, y, z;
	/**
	 * Velocities applied by update each frame: vx and vy are damped by the action's frictionPct,
	 * and vz falls by gravityAdd while airborne.
	 */
	float vx, vy, vz;
	/**
	 * Used as a sign multiplier (+1 or -1) on horizontal offsets, forces and box projection; the
	 * constructor already flips kind.startPosition[0] with it.
	 */
	int facing;

	// Team and mode
	int team;
	/**
	 * Role code set by the builders: bindSlot gives 1, makeBoss 2, makeFighter and makeCleric 3,
	 * the helper builders and attachments 0, and some spawned items 4. isHostileTo and
	 * isAttackable treat 0 and 4 as never hostile.
	 */
	int mode;

	/**
	 * Clip returned by stage.playAudioAt for the current action; performAction stops it only when
	 * the next action sets audioStop.
	 */
	AudioClip sound;

	/**
	 * Set only by performAction(-2). Other fighters drop it as hitter or lastTarget in
	 * updateFrameData, and hasNoHostiles returns true once it is set.
	 */
	boolean dead;

	/**
	 * animIndex whose frame sound last played; -1 forces the current frame's audio to play again
	 * on the next update.
	 */
	int lastAnim;

	Vector incoming; // queue of hits received
	Vector spawnQueue; // queue of fighters waiting to spawn on death

	/**
	 * Tag written after spawning; applyPickups stores 4 on each fairy it adds.
	 */
	int itemIndex;
	/**
	 * MenuState of the bound player, set by bindSlot; code that reads slot.index checks mode == 1
	 * or slot != null first.
	 */
	MenuState slot;

	int score;
	int kills;
	int deaths;
	int level;
	/**
	 * Computed in the constructor and otherwise unused here; see the worked example there.
	 */
	int maxChain;
	/**
	 * Effective stat level from applyLevel: level plus 2 per living player beyond the first.
	 * getDisplayName prints it when non-zero.
	 */
	int subLevel;

	// Resources
	float health;
	float magic;
	float superMeter;
	float maxHealth;
	float maxMagic;
	/**
	 * Spendable super charge, raised when superMeter passes 100 in addSuperGauge and by pickups,
	 * and spent by action costs; it also scales attack power by 0.2 per level.
	 */
	int superLevel;
	int maxSuperLevel;
	/**
	 * Palette level that updateTint reads. performAction syncs it to superLevel when a neutral
	 * action starts, so spending super during an attack changes the colour only after returning to
	 * neutral.
	 */
	int baseSuperLevel;
	/**
	 * Guard pool drained by blocked hits; a block is accepted only while armor - strength stays
	 * above 0.
	 */
	float armor;
	/**
	 * Absorbs strength in the soak path of update before half of the remainder reaches health;
	 * topped up again on knockdowns and by regenerate.
	 */
	float barrier;
	/**
	 * Drained by every unblocked hit; when it has reached 0 a damageAction 1 hit sends the fighter
	 * to onKo instead of onHit.
	 */
	float shield;
	float maxArmor;
	float maxBarrier;
	float maxShield;

	/**
	 * Frames left in the combo window of this fighter's root; bumpCombo sets it to 40 and update
	 * counts it down and pays the combo bonus when it reaches 0.
	 */
	int comboTimer;
	int comboCount;
	/**
	 * applyAttacks delivers hits only to targets whose hitStun is below 5, so setting it to 5
	 * (extra life, near-death pickups) makes the fighter ignore new hits until an action clears
	 * it.
	 */
	int hitStun;
	/**
	 * Set by kill and on first crossing below lowHealthLine, so the near-death warning in
	 * reactToHit fires once; cleared when an extra life is used.
	 */
	boolean downed;

	// Combat
	String suffix;
	/**
	 * Frame count for the low-health warning, set by flashLowHealth to three seconds worth of
	 * frames at the current rate.
	 */
	int flashTimer;
	/**
	 * Drives the icon blink in drawIcon; reset sets it to three seconds of frames for players and
	 * pickups or clears zero it.
	 */
	int blinkTimer;

	/**
	 * Four float playheads indexed by action.animateIndex; update adds animateSpeed each frame and
	 * the integer part selects an entry of animateFrames.
	 */
	float[] animPos;
	int repeatCount; // remaining animation loops

	/**
	 * Index into def.actions of the running action; changed only by performAction (and reset),
	 * while updateFrameData mirrors it into action.
	 */
	int actionIndex;
	/**
	 * Set when a connecting attack lands (damageConnector or damageType 70); update then switches
	 * to the action's onContact.
	 */
	boolean attacked;
	/**
	 * ActorEvent pairs of target and animIndex; applyAttacks keeps one entry per target so each
	 * target is struck once per attack frame.
	 */
	Vector hitLog; // targets already struck by the current frames

	/**
	 * Set to 7 + 2 * level by an actionType 3 action and cleared on neutral actions; in the soak
	 * path it is consumed first.
	 */
	int recoil; // absorbs damage before it reaches health

	// Active behaviour controller
	GameScreen behaviour;
	/**
	 * Controller that resumeBehaviour installs; builders set it while behaviour stays on the idle
	 * controller.
	 */
	GameScreen nextBehaviour;
	GameScreen idleBehaviour;
	/**
	 * returnToIdle sets 0 and resumeBehaviour sets 1; most terrain and body collision checks run
	 * only in phase 1, and phase 0 fighters are ignored as obstacles.
	 */
	int phase; // 0 = idle behaviour, 1 = assigned behaviour

	/**
	 * Attacker locked by lockTarget; cleared in updateFrameData once that fighter is dead. Used by
	 * moveType 4 to reposition behind it.
	 */
	Fighter hitter; // current attacker
	Fighter lastTarget; // last target struck
	/**
	 * Fighters this actor was credited with defeating; added in update when a lethal hit comes
	 * from a hostile root.
	 */
	Vector victims; // kills credited to this actor
	/**
	 * When true and opponent is set, neutral actions turn the fighter toward the opponent once
	 * they are more than 9 units apart horizontally.
	 */
	boolean tracking;
	Fighter opponent;
	/**
	 * When set, damageAlign 3 and 4 attacks skip every other actor and skip this one too once
	 * connected is true.
	 */
	Fighter lockedTarget;
	Fighter linkedEnemy;
	boolean connected;
	boolean freeMove;
	/**
	 * True while the fighter stands outside the camera limits at enterStage; it disables
	 * horizontal clamping until update sees it back inside.
	 */
	boolean offscreen;
	int rage;
	int refractorTimer;
	/**
	 * Protection time in units drained by absorbed magic hits (damageType 20); pickups add 30 per
	 * grant.
	 */
	int protectTimer;
	/**
	 * Spare lives; update consumes one when health reaches 0 and revives the fighter.
	 */
	int extraLives;
	/**
	 * Fighters whose health clearEffects and kill force to 0.
	 */
	Vector minions;
	float dashSpeed;
	float dashTimer;
	float dashDistance;
	boolean protectQueued;
	boolean refractorQueued;

	/**
	 * 0 means no tween, 1 a fading tint flash, 2 an alpha fade, and -1 marks the actor as fully
	 * faded so the draw methods skip it.
	 */
	int tweenMode;
	int tweenElapsed;
	int tweenFrames;
	/**
	 * Current tint added in drawFrame during tweenMode 1; each step moves the colour toward 0 over
	 * tweenFrames.
	 */
	float flashRed, flashGreen, flashBlue;
	float flashRedStep, flashGreenStep, flashBlueStep;

	float alpha;
	float alphaStep;
	/**
	 * Frames update waits before alpha starts dropping; set by the fade effect of performAction.
	 */
	int alphaDelay;

	/**
	 * Row of GameState.hueTable chosen by tintIndex; drawFrame uses its first three entries for
	 * dynamic layers and startScaledTween for flashes.
	 */
	int[] tint;
	int tintIndex;
	/**
	 * Per-call regeneration from regenerate, (superLevel + 1) / 30; at super level 2 that is 0.1
	 * per call.
	 */
	float regenRate;

	/**
	 * Shake state: amplitude is capped at 5, multiplied by shakeDecay every second frame and
	 * applied only on frames where shakeSign is 1, giving an on-off jitter in direction shakeDir.
	 */
	boolean shaking;
	float shakeAmp;
	float shakeDecay;
	float shakeSign;
	float shakeDir;

	/**
	 * Thresholds set by applyLevel from maxHealth; see the ratio constants above.
	 */
	int lowHealthLine;
	int criticalLine;

	// Current state
	int animIndex;
	ActorAction action;
	ActorFrameDef frame;
	ActorStance transition;

	// Collision boxes
	Rect bodyBox;
	Rect hitBox;
	Rect attackBox;
	Rect reachBox;
	Rect hurtBox;

	////////////////////////////////
	/// methods
	////////////////////////////////


	Fighter(CharacterDef def, int kindIndex, Actor renderer, int level, int combo, int team,
            int facing, float x, float y, float z, float dx, float dy, float dz) {
		// The type must exist or the game stops with a fatal error. Stage is still null, so the
		// reset call near the end runs applyLevel with zero players.
		this.kind = def.types[kindIndex];
		if (this.kind == null) GameState.fatalError("Type #" + kindIndex + " of " + def.id + " doesn't exist.");
		this.tag = null;
		this.def = def;
		this.mode = 0;
		this.renderer = renderer;
		this.team = team;
		this.level = level;
		// With no combo it is 1; otherwise combo plus the game level, capped at 12, so combo 3 at
		// game level 2 gives 5 and combo 10 at level 5 gives 12.
		this.maxChain = combo == 0 ? 1 : Math.min(combo + GameState.gameLevel, 12);
		this.slot = null;
		this.root = this;
		this.maxSuperLevel = this.kind.totalSpl;
		this.opponent = null;
		this.stage = null;

		// name
		this.name = kind.nextName();
		this.title = kind.type;
		this.suffix = "";

		this.itemIndex = 0;
		this.animPos = new float[4];
		this.incoming = new Vector();
		this.spawnQueue = new Vector();
		this.victims = new Vector();
		this.hitLog = new Vector();
		this.minions = new Vector();


		// position and motion
		this.facing = facing;
		// Start offsets come from the type; the x part is mirrored by facing so a left-facing
		// spawn offsets to the left.
		this.x = x + kind.startPosition[0] * facing;
		this.y = y + kind.startPosition[1];
		this.z = z + kind.startPosition[2];
		this.superLevel = 0;
		this.superMeter = 0;
		this.vx = dx;
		this.vy = dy;
		this.vz = dz;
		this.hitStun = 0;
		// reset clears the lists, so they must be allocated first; it also fills health and the
		// other pools from applyLevel.
		this.reset();

		// set behaviour
		this.idleBehaviour = new WalkController();
		this.idleBehaviour.setDataSource(this);
		this.phase = 0;
		this.behaviour = idleBehaviour;
		this.nextBehaviour = idleBehaviour;

	}

	/**
	 * Clears lists and drops references when the collector finalizes the object.
	 */
	protected void finalize() {
		// free up memory
		this.incoming.removeAllElements();
		this.spawnQueue.removeAllElements();
		this.victims.removeAllElements();
		this.minions.removeAllElements();
		this.hitLog.removeAllElements();

		this.incoming = null;
		this.lastTarget = null;
		this.hitter = null;
		this.spawnQueue = null;
		this.victims = null;
		this.minions = null;
		this.hitLog = null;
		this.root = null;
		this.stage = null;
		this.def = null;
		this.kind = null;
		this.renderer = null;
		this.sound = null;
	}

	/**
	 * Index is 1-based: slot and controller use index - 1 while the tag uses the index itself. The
	 * PlayerController only takes over when resumeBehaviour is called. In game mode 0 the slot's
	 * score carries over and three def ids map to slot kinds 0 to 2.
	 */
	Fighter bindSlot(int index) {
		this.slot = GameState.characters[index - 1];
		this.slot.fighter = this;
		this.slot.active = true;
		PlayerController pc = new PlayerController(index - 1);
		pc.setDataSource(this);
		this.nextBehaviour = pc;
		this.mode = 1;
		this.deaths = 0;
		this.kills = 0;
		this.tag = "p" + index;
		if (GameState.gameMode == 0) {
			this.score = this.slot.score;
			if (this.def.id.equals("az")) {
				this.slot.kind = 0;
			} else
			if (this.def.id.equals("wren")) {
				this.slot.kind = 1;
			} else
			if (this.def.id.equals("luc")) {
				this.slot.kind = 2;
			}
		}
		return this;
	}

	/**
	 * Enemy builders differ only in controller type and mode (3 here, 2 for makeBoss); the
	 * controller becomes active at resumeBehaviour while the idle walker still runs.
	 */
	Fighter makeFighter() {
		EnemyAi eai = new EnemyAi();
		eai.setDataSource(this);
		this.nextBehaviour = eai;
		this.mode = 3;
		return this;
	}

	Fighter makeBoss() {
		EnemyAi eai = new EnemyAi();
		eai.setDataSource(this);
		this.nextBehaviour = eai;
		this.mode = 2;
		return this;
	}

	Fighter makeCleric() {
		EnemyBrain eb = new EnemyBrain();
		eb.setDataSource(this);
		this.nextBehaviour = eb;
		this.mode = 3;
		return this;
	}

	/**
	 * Makes this a follower of other: credit and hit exemption go to other through root, and the
	 * OrbitController fills behaviour, nextBehaviour and idleBehaviour, so returnToIdle keeps it
	 * orbiting. It takes other's current palette.
	 */
	Fighter attachTo(Fighter other) {
		this.root = other;
		this.behaviour = new OrbitController(other);
		this.behaviour.setDataSource(this);
		this.nextBehaviour = this.behaviour;
		this.idleBehaviour = this.behaviour;
		this.superLevel = this.baseSuperLevel = other.tintIndex;
		this.mode = 0;
		return this;
	}

	/**
	 * The next three builders, like attachWithOffset, put one controller in all three slots and
	 * set mode 0, so the actor is never hostile and keeps its controller across resume and idle
	 * switches.
	 */
	Fighter makeAnimal() {
		this.behaviour = new ActorAi();
		this.behaviour.setDataSource(this);
		this.nextBehaviour = this.behaviour;
		this.idleBehaviour = this.nextBehaviour;
		this.mode = 0;
		return this;
	}

	Fighter makeHealer() {
		this.behaviour = new ActorBrain();
		this.behaviour.setDataSource(this);
		this.nextBehaviour = this.behaviour;
		this.idleBehaviour = this.nextBehaviour;
		this.mode = 0;
		return this;
	}

	Fighter makeFairy() {
		this.behaviour = new CameraFollow();
		this.behaviour.setDataSource(this);
		this.nextBehaviour = this.behaviour;
		this.idleBehaviour = this.nextBehaviour;
		this.mode = 0;
		return this;
	}

	/**
	 * Controller follows other using layer; in this file layer 1 is used for the protection ward,
	 * 2 for the refractor mask and 3 for the revive effect.
	 */
	Fighter attachWithOffset(Fighter other, int layer) {
		this.behaviour = new ActorController(other, layer);
		this.behaviour.setDataSource(this);
		this.nextBehaviour = this.behaviour;
		this.idleBehaviour = this.nextBehaviour;
		this.mode = 0;
		return this;
	}

	Fighter setName(String name) {
		this.name = name;
		return this;
	}

	Fighter setTitle(String title) {
		this.title = title;
		return this;
	}

	Fighter setTeam(int team) {
		this.team = team;
		return this;
	}

	/**
	 * Examples: no title gives just the name; subLevel 0 gives "name title"; subLevel 3 gives
	 * "name L3 title".
	 */
	String getDisplayName() {
		if (title == null) return name;
		if (subLevel == 0) return name + " " + title;
		return name + " L" + subLevel + " " + title;
	}

	Fighter setLinkedEnemy(Fighter other) {
		this.linkedEnemy = other;
		return this;
	}

	/**
	 * Adds the parent stage. Fighters placed outside its bounds
	 * may move freely until they enter it.
	 */
	void enterStage(Stage stage) {

		// Whether the fighter starts outside the camera limits decides if update clamps x from the
		// first frame.
		this.stage = stage;

		if (this.x < this.stage.minCameraX
		 || this.x > this.stage.maxCameraX) this.offscreen = true;
		else this.offscreen = false;
	}

	/**
	 * effects needs at least six entries: 0 super levels, 1 rage in steps of 20, 2 refractor in
	 * 25-unit steps, 3 protection in 30-unit steps, 4 fairies and 5 extra lives. The result is
	 * true when any of 0 to 4 applied, which also triggers the flash and sound; extra lives alone
	 * return false.
	 */
	boolean applyPickups(int[] effects) {
		boolean extra = false;

		if (effects[0] > 0) {
			extra = true;
			this.superLevel += effects[0];
		}

		if (effects[1] > 0) {
			extra = true;
			this.rage += effects[1]*20;
		}

		if (effects[0] > 0 || effects[1] > 0) this.updateTint();

		if (effects[4] > 0) {
			extra = true;
			GameState.playAudioResource("fairy");
			for (int i = 0; i < effects[4]; i++) {
				// Each fairy is type 9 of the stage pickup definition, attached to orbit this
				// fighter.
				Fighter fay = new Fighter(this.stage.pickupImages, 9, this.stage.pickupSprites, 1, 1, this.team, this.facing,
					(int)this.x, (int)this.y, (int)this.z, 0, 0, 0
				);
				this.stage.addActor(fay.attachTo(this)).itemIndex = 4;
			}
		}

		if (effects[2] > 0 && this.maxMagic > 0) {
			extra = true;

			// The refractor needs a magic pool; its visual is spawned only when no refractor time
			// is running, otherwise the time is just extended.
			if (this.refractorTimer <= 0) {
				Fighter bubble = new Fighter(this.stage.pickupImages, 21, this.stage.pickupSprites, 1, 1, this.team, this.facing,
					(int)this.x, (int)this.y-1, 0, 0, 0, 0
				);
				bubble = this.stage.addActor(bubble.attachWithOffset(this, 2));
				bubble.superLevel = bubble.baseSuperLevel = this.tintIndex;
			}

			// Example: effects[2] = 2 adds 50 units to whatever time remains.
			this.refractorTimer += 25 * effects[2];
		}

		if (effects[3] > 0) {
			extra = true;

			// Same pattern as the refractor but with no magic requirement and 30 units per count.
			if (this.protectTimer <= 0) {
				Fighter ward = new Fighter(this.stage.pickupImages, 18, this.stage.pickupSprites, 1, 1, this.team, this.facing,
					(int)this.x, (int)this.y-1, 0, 0, 0, 0
				);
				ward = this.stage.addActor(ward.attachWithOffset(this, 1));
				ward.superLevel = ward.baseSuperLevel = this.tintIndex;
			}

			this.protectTimer += 30 * effects[3];
		}

		if (effects[5] > 0) this.extraLives += effects[5];

		if (extra) {
			this.blinkTimer = 0;
			this.startScaledTween(1);
			GameState.playAudioResource("tong");
		}

		return extra;
	}

	/**
	 * Drops rage, minions, refractor and protection; minions are sent to 0 health rather than
	 * removed here. Returns whether anything was active, which also triggers the flash and sound.
	 */
	boolean clearEffects() {
		// clear auras
		boolean cleared = false;

		if (this.rage > 0) {
			cleared = true;
			this.rage = 0;
			this.updateTint();
		}

		if (minions.size() > 0) {
			cleared = true;
			for (int i = 0; i < this.minions.size(); i++) {
				((Fighter)this.minions.elementAt(i)).health = 0;
			}
		}

		if (this.refractorTimer > 0) {
			cleared = true;
			this.refractorTimer = 0;
		}

		if (this.protectTimer > 0) {
			cleared = true;
			this.protectTimer = 0;
		}

		if (cleared) {
			this.blinkTimer = 0;
			this.startScaledTween(1f);
			GameState.playAudioResource("tong");
		}

		return cleared;
	}

	void queueSpawn(Fighter hy) {
		this.spawnQueue.addElement(hy);
	}

	/**
	 * Releases fighters queued by queueSpawn around this one: each gets a random offset of up to
	 * 20 in x and y with y kept inside the floor, starts above this fighter's solid height, and is
	 * thrown away from the hostile's facing with vx of 1 to 2 and vz of 4 to 6. The queue is
	 * emptied afterwards.
	 */
	void flushSpawns(Fighter hostile) {

		if (this.spawnQueue.size() == 0) return;

		Fighter hy; 
		for (int i = 0; i < this.spawnQueue.size(); i++) {
			hy = (Fighter)this.spawnQueue.elementAt(i);
			hy.x = this.x - 10 + GameState.randomInt(20);
			hy.y = this.y - 10 + GameState.randomInt(20);
			if (hy.y < 0) hy.y = 0;
			else
			if (hy.y >= this.stage.floorHeight) hy.y = this.stage.floorHeight-1;
			hy.z = this.z + kind.solidSize[2] + GameState.randomInt(20);
			hy.vx = -hostile.facing * (1.0f + GameState.randomFloat(1));
			hy.vy = 0;
			hy.vz = 4.0f + GameState.randomFloat(2);
			this.stage.addActor(hy);
		}
		this.spawnQueue.removeAllElements();
	}

	/**
	 * Mode 0 and 4 actors are levelled only once and never scale with player count. Otherwise
	 * subLevel = level + 2 * (players - 1), so level 3 with three players gives 7 and, unless
	 * actorType is 1, maxHealth becomes totalHm[0] + 70. Existing pools keep their fill ratio: 50
	 * of 100 becomes 85 of 170.
	 */
	void applyLevel(int level, int playerCount) {
		this.level = level;
		if (this.mode == 0 || this.mode == 4) {
			if (this.maxHealth > 0) return;
			playerCount = 0;
		}

		playerCount--;
		if (playerCount < 0) playerCount = 0;

		this.subLevel = level + playerCount*2;

		if (this.maxHealth > 0) {
			float healthRatio = this.health / this.maxHealth;
			this.maxHealth = this.kind.totalHm[0];
			if (this.kind.actorType != 1) this.maxHealth += this.subLevel * 10;
			this.health = this.maxHealth * healthRatio;
		}
		else {
			this.maxHealth = this.kind.totalHm[0];
			if (this.kind.actorType != 1) this.maxHealth += this.subLevel * 10;
			this.health = this.maxHealth;
		}

		// Types without a magic total get a zero magic pool; addSuperGauge and the refractor
		// pickup both require maxMagic above 0.
		if (this.kind.totalHm[1] > 0) {
			if (this.maxMagic > 0) {
				float magicRatio = this.magic / this.maxMagic;
				this.maxMagic = this.kind.totalHm[1];
				if (this.kind.actorType != 1) this.maxMagic += this.subLevel * 10;
				this.magic = this.maxMagic * magicRatio;
			}
			else {
				this.maxMagic = this.kind.totalHm[1];
				if (this.kind.actorType != 1) this.maxMagic += this.subLevel * 10;
				this.magic = this.maxMagic;
			}
		} else {
			this.maxMagic = 0;
			this.magic = 0;
		}

		// Armor, barrier and shield scale by subLevel only, not by 10 per level, and keep their
		// fill ratio like health.
		if (this.kind.totalGuard > 0) {
			float armorRatio = this.armor / this.maxArmor;
			this.maxArmor = this.kind.totalGuard + this.subLevel;
			this.armor = this.maxArmor * armorRatio;
		}

		if (this.kind.totalResist > 0) {
			float barrierRatio = this.barrier / this.maxBarrier;
			this.maxBarrier = this.kind.totalResist + this.subLevel;
			this.barrier = this.maxBarrier * barrierRatio;
		}

		float shieldRatio = this.shield / this.maxShield;
		this.maxShield = this.kind.totalKo + this.subLevel;
		this.shield = this.maxShield * shieldRatio;

		// Truncated to int, so maxHealth 95 gives lines of 9 and 71.
		this.lowHealthLine = (int)(this.maxHealth * lowHealthRatio);
		this.criticalLine = (int)(this.maxHealth * criticalRatio);
	}

	/**
	 * Starts with kind.onFall instead of onStart when the start height is above ground and the
	 * type defines a fall action. The test adds kind.startPosition[2] to z.
	 */
	void reset() {
		int startAction = this.kind.onStart;
		if (this.z + this.kind.startPosition[2] > 0 && this.kind.onFall != -1) startAction = this.kind.onFall;

		this.sound = null;
		this.actionIndex = startAction;
		this.hitter = null;
		this.lastTarget = null;
		this.tweenMode = 0;
		this.flashBlue = 0;
		this.flashGreen = 0;
		this.flashRed = 0;
		this.shaking = false;
		this.attacked = false;
		this.alpha = 1;
		this.dead = false;
		this.downed = false;
		this.comboTimer = 0;
		this.comboCount = 0;
		this.freeMove = false;
		this.flashTimer = 0;
		this.refractorTimer = 0;
		this.rage = 0;
		this.protectTimer = 0;
		this.protectQueued = false;
		// Player-bound fighters blink for three seconds worth of frames at the current rate after
		// every reset.
		if (this.mode == 1) this.blinkTimer = GameState.frameRates[GameState.gameRate] * 3;

		// clear lists
		this.victims.removeAllElements();
		this.hitLog.removeAllElements();
		this.incoming.removeAllElements();
		this.spawnQueue.removeAllElements();
		this.minions.removeAllElements();

		// initialize stats
		if (this.stage != null) this.applyLevel(this.level, this.stage.countLivingPlayers());
		else this.applyLevel(this.level, 0);

		this.health = this.maxHealth;
		this.magic = this.maxMagic;
		this.armor = this.maxArmor;
		this.shield = this.maxShield;
		this.barrier = this.maxBarrier;
		this.linkedEnemy = null;
	}

	/**
	 * Tint flash that fades out over the given number of frames.
	 */
	void startTween(int frames, float red, float green, float blue) {
		this.tweenMode = 1;
		this.tweenElapsed = 0;
		this.tweenFrames = frames;

		// set colour
		this.flashRed = Math.min(red, 128.0f);
		this.flashGreen = Math.min(green, 128.0f);
		this.flashBlue = Math.min(blue, 128.0f);

		// step size
		this.flashRedStep = -this.flashRed / this.tweenFrames;
		this.flashGreenStep = -this.flashGreen / this.tweenFrames;
		this.flashBlueStep = -this.flashBlue / this.tweenFrames;
		this.alpha = 1;
	}

	/**
	 * Fades the sprite out by the given step each frame.
	 */
	void startFade(float value, float step) {
		this.alpha = value;
		this.alphaStep = step;
		this.tweenMode = 2;
	}

	/**
	 * A new shake replaces the old one; dist is capped at 5 and bounce is the per-two-frame decay
	 * factor.
	 */
	void startShake(int dist, int dir, float bounce) {
		this.shaking = true;
		this.shakeDir = dir;
		this.shakeAmp = Math.min(dist, 5);
		this.shakeDecay = bounce;
		this.shakeSign = 1;
	}

	/**
	 * Switches to the assigned controller and enters phase 1, which turns on collision checks;
	 * nextBehaviour may be null, in which case update skips controller calls.
	 */
	void resumeBehaviour() {
		this.behaviour = this.nextBehaviour;
		if (this.behaviour != null) this.behaviour.resume();
		this.phase = 1;
	}

	/**
	 * Goes back to the idle controller, phase 0, clears warnings and stops facing the opponent;
	 * idleBehaviour must not be null here.
	 */
	void returnToIdle() {
		this.behaviour = this.idleBehaviour;
		this.behaviour.resume();
		this.flashTimer = 0;
		this.blinkTimer = 0;
		this.phase = 0;
		this.tracking = false;
	}

	/**
	 * Solid footprint lifted to boxZ + 3, used to test whether an attack's height overlaps a
	 * target.
	 */
	Rect getHitBoxAt(int boxZ) {
		return this.kind.solidBox.projectRectOffset(this.facing, x, y, boxZ+3);
	}

	/**
	 * Ground footprint; facing is fixed at 1, so the box is never mirrored.
	 */
	Rect getGroundBox() {
		return this.kind.solidBox.projectRect(1, this.x, this.y);
	}

	void setFacing(int val) {
		this.facing = val;
	}

	void placeAt(int dir, float rx, float ry, float rz) {
		this.facing = dir;
		this.x = rx;
		this.y = ry;
		this.z = rz;
		this.vz = this.vy = this.vx = 0;
	}

	/**
	 * Drains the fighter and starts its stance's death action; does nothing if health is already 0
	 * or less. Relies on transition set by updateFrameData.
	 */
	void resetStats() {
		if (this.health <= 0) {
			return;
		}

		this.superLevel = 0;
		this.superMeter = 0;
		this.magic = 0;
		this.health = 0;
		this.flashTimer = 0;
		this.blinkTimer = 0;

		if (this.transition.onDeath != -1) {
			this.performAction(this.transition.onDeath);
		}
	}

	/**
	 * -1 keeps the current action and -2 marks the fighter dead. Any other index passes cost and
	 * obstacle checks that may replace it, then resets timers and playheads, pays the cost,
	 * applies movement, spawns children, and fires effects, sounds and camera events.
	 */
	void performAction(int newAni) {
		ActorAction next;

		if (newAni == -1) return;

		if (newAni == -2) {
			this.dead = true;
			return;
		}

		next = this.def.actions[newAni];
		if (next == null) {
			GameState.logStatus("ERROR: "+this.def.id+" Action "+newAni);
			return;
		}

		// something went wrong
		if (next.animateFrames == null || next.name == null) {
			GameState.logStatus("ERROR: "+this.def.id+" Action "+newAni);
			return;
		}

		// fall back when the cost can't be paid
		if (next.costHms != null && next.onFailure != -1) {
			if (next.costHms[1] > 0 && this.magic - next.costHms[1] < 0) {
				if (this.mode == 1) {
					this.stage.showLine(this.slot.index, "Magic Exceeded!");
				}
				newAni = next.onFailure;
				next = this.def.actions[newAni];
			} else {
				if (next.costHms[2] > 0 && this.superLevel - next.costHms[2] < 0) {
					if (this.mode == 1) {
						this.stage.showLine(this.slot.index, "Super Exceeded!");
						GameState.playAudioResource("ting");
					}
					newAni = next.onFailure;
					next = this.def.actions[newAni];
				}
			}
		}

		// check for obstacles before a forced move
		if (next.onStopped != -1 && next.bodyType != -1 && this.phase == 1 && 
			!this.kind.isWalkthru && this.kind.solidBox != null &&
			(next.moveType == 0) && next.moveXyj != null) {

			boolean blocked = false;

			// planned displacement
			float newX = next.moveXyj[0] * this.facing;
			float newY = next.moveXyj[1];

			// check terrain
			if (this.stage.floorBlocks != null) {
				Rect bounds, endBoxX, endBoxY;

				endBoxX = this.kind.solidBox.projectRect(this.facing, this.x + newX, this.y);
				endBoxY = this.kind.solidBox.projectRect(this.facing, this.x, this.y + newY);

				// Hitting a block snaps the fighter against its edge using the solid box offsets,
				// chosen by current velocity sign, and stops the scan after the first block.
				for (int i = 0; i < this.stage.floorBlocks.length; i++) {
					bounds = this.stage.floorBlocks[i].bounds;
					if (endBoxX.intersects(bounds)) {
						if (this.vx > 0) this.x = bounds.x1 - this.kind.solidBox.rightOffset - 1;
						else this.x = bounds.x2 + this.kind.solidBox.leftOffset + 1;
						newX = 0;
						blocked = true;
					}
					if (endBoxY.intersects(bounds)) {
						if (this.vy > 0) this.y = bounds.y1 - this.kind.solidBox.height*.25f;
						else this.y = bounds.y2 + this.kind.solidBox.topOffset + 1;
						newY = 0;
						blocked = true;
					}
					if (blocked) break;
				}
			}

			// check other actors
			if (!blocked) {
				Rect startBox = this.kind.solidBox.projectRect(this.facing, this.x, this.y);
				Rect endBox = this.kind.solidBox.projectRect(this.facing, this.x + newX, this.y + newY);
				Fighter hy;

				for (int i = 0; i < this.stage.actors.size(); i++) {
					hy = (Fighter)this.stage.actors.elementAt(i);
					if (hy == this) continue;

					if (hy.def.actions[hy.actionIndex].bodyType != -1 && hy.phase != 0 &&
						!hy.kind.isWalkthru) {

						Rect bounds = hy.kind.solidBox.projectRect(hy.facing, hy.x, hy.y);

						if (!startBox.intersects(bounds) && endBox.intersects(bounds)) {
							blocked = true;
							break;
						}
					}
				}
			}

			// check result
			if (blocked) {
				newAni = next.onStopped;
				next = this.def.actions[newAni];
				if (this.behaviour != null) this.behaviour.start();
			}
		}

		// standing or a fresh attack clears the hit stun
		if (newAni == this.def.stances[next.actionStance].onStand
				|| next.actionType == 1) {
			this.hitStun = 0;
		}

		// back to neutral
		if (next.actionType == 0 || next.actionType == 30) {
			this.baseSuperLevel = this.superLevel;
			this.recoil = 0;
			this.updateTint();
		}

		// typeCall spawns fighters of the same definition; typeCallParticle picks the pattern, and
		// most spawned pieces share this root and palette so their hits credit the owner.
		if (next.typeCall != -1) {
			if (next.typeCallParticle == 1) {
				// Pattern 1: seven pieces on team 99 thrown backward with mode 0, so they never
				// count as hostile.
				for (int i = 0; i < 7; i++) {
					this.stage.addActor(new Fighter(this.def, next.typeCall, this.renderer, 1, 1, 99, -this.facing,
						(int)this.x-10+GameState.randomInt(20), (int)this.y-10+GameState.randomInt(20), (int)this.z,
						-this.facing * (1f + GameState.randomFloat(2f)), -1 + GameState.randomFloat(2f), 4f + 0.03f * i
					)).mode = 0;
				}
			} else
			if (next.typeCallParticle == 2) {
				Fighter fy = new Fighter(this.def, next.typeCall, this.renderer, 1, 1, this.team, this.facing,
					(int)this.x, (int)this.y, (int)this.z, 0, 0, 0
				);
				// Pattern 2 spawns a single healer-driven child sharing this root.
				this.stage.addActor(fy.makeHealer()).root = this.root;
			} else
			if (next.typeCallParticle == 3) {
				for (int i = 0; i < 3; i++) {
					Fighter fy = new Fighter(this.def, next.typeCall, this.renderer, 1, 1, this.team, this.facing,
						(int)this.x - 20 + GameApplet.randomInt(40), (int)this.y - 10 + GameApplet.randomInt(20), (int)this.z + kind.solidSize[2] + GameApplet.randomInt(10),
						0, 0, 0
					);
					this.stage.addActor(fy).root = this.root;
				}
			} else
			if (next.typeCallParticle == 5) {
				// Pattern 5: fifty pieces whose speed grows with i through integer divisions; i =
				// 0 gives vy -2 and vz 3, while i = 49 gives vy 1.92 and vz 12.
				for (int i = 0; i < 50; i ++) {
					Fighter fy = this.stage.addActor(new Fighter(this.def, next.typeCall, this.renderer, 1, 1, this.team, this.facing,
						(int)this.x + GameState.randomInt(20) * this.facing, (int)this.y - 20 + GameState.randomInt(40), (int)this.z,
						this.facing * (5.0f + GameState.randomFloat(i/3)), -2 + i/12.5f, 3 + i/5
					));
					fy.root = this.root;
					fy.mode = 0;
				}
			} else
			if (next.typeCallParticle == 6) {
				// Pattern 6: six pieces with forward offsets 0, 10, 20, 20, 10, 0 and heights from
				// z - 14 up to z + 16 in steps of 6.
				for (int i = 0; i < 6; i++) {
					int dx;
					switch (i) {
						case 1:
						case 4:
							dx = 10;
							break;
						case 2:
						case 3:
							dx = 20;
							break;
						default:
							dx = 0;
					}
					Fighter ro = this.stage.addActor(new Fighter(this.def, next.typeCall, this.renderer, 1, 1, this.team, this.facing,
						(int)this.x + dx * this.facing, (int)this.y, (int)this.z - 18 + i*6 + 4,
						0, 0, 0
					));
					ro.root = this.root;
					ro.mode = 0;
					ro.superLevel = ro.baseSuperLevel = this.tintIndex;
				}
			} else
			if (next.typeCallParticle == 7) {
				// Pattern 7: six pieces stepping 5 forward from 0 to 25 while height falls from z
				// + 24 to z - 1.
				for (int i = 0; i < 6; i++) {
					Fighter ro = this.stage.addActor(new Fighter(this.def, next.typeCall, this.renderer, 1, 1, this.team, this.facing,
						(int)this.x + i*5 * this.facing, (int)this.y, (int)this.z + ((5-i)*5 - 1),
						0, 0, 0
					));
					ro.root = this.root;
					ro.mode = 0;
					ro.superLevel = ro.baseSuperLevel = this.tintIndex;
				}
			} else
			if (next.typeCallParticle == 8) {
				// Pattern 8: six pieces from 4 behind to 21 ahead, rising from z - 23 to z + 2.
				for (int i = 0; i < 6; i++) {
					Fighter ro = this.stage.addActor(new Fighter(this.def, next.typeCall, this.renderer, 1, 1, this.team, this.facing,
						(int)this.x + (i*5 - 4) * this.facing, (int)this.y, (int)this.z + (i*5 -23),
						0, 0, 0
					));
					ro.root = this.root;
					ro.mode = 0;
					ro.superLevel = ro.baseSuperLevel = this.tintIndex;
				}
			} else
			if (next.typeCallParticle == 9) {
				this.stage.spawnTrail(this.root, this.tintIndex, this.facing, (int)this.x, (int)this.y, (int)this.z);
			} else
			if (next.typeCallParticle == 10) {
				// Pattern 10: three pieces at angles 5, 20 and 35, each with radius 5 through
				// pointAtAngle, with depth speeds -0.5, 0 and 0.5.
				float dy = -0.5f;
				for (int i = 5; i < 50; i += 15) {
					float[] hyp = GameApplet.pointAtAngle(i, 0, 0, 5);
					Fighter ro = this.stage.addActor(new Fighter(this.def, next.typeCall, this.renderer, 1, 1, this.team, this.facing,
							(int)this.x, (int)this.y, (int)this.z, this.facing * hyp[0], dy, hyp[1] + 1
					));
					ro.root = this.root;
					ro.superLevel = ro.baseSuperLevel = this.tintIndex;
					ro.mode = 0;
					dy += 0.5f;
				}
			} else
			if (next.typeCallParticle == 11) {
				int px = (int)this.x - 10 + GameState.randomInt(20);
				int py = (int)this.y - 10 + GameState.randomInt(20);
				int pz = (int)this.z + kind.solidSize[2] + GameState.randomInt(20);
				float pvx = this.facing * (1.0f + GameState.randomFloat(1));
				float pvz = 4.0f + GameState.randomFloat(2);
				Fighter fy = this.stage.addActor(new Fighter(this.def, next.typeCall, this.renderer, 1, 1, this.team, this.facing,
					px, py, pz,
					pvx, 0, pvz
				));
				fy.root = this.root;
				fy.superLevel = fy.baseSuperLevel = this.tintIndex;
				fy.mode = 4;
			} else {
				Fighter fy = this.stage.addActor(new Fighter(this.def, next.typeCall, this.renderer, 1, 1, this.team, this.facing,
					(int)this.x, (int)this.y, (int)this.z,
					0, 0, 0
				));
				fy.root = this.root;
				fy.superLevel = fy.baseSuperLevel = this.tintIndex;
			}
		}

		// start new ani
		this.actionIndex = newAni;
		this.attacked = false;
		this.repeatCount = next.animateLoop;

		// clear if not retry
		if (next.actionType != 2) {
			this.hitLog.removeAllElements();
		}

		// pay the action's cost
		if (next.costHms != null) this.takeDamage(next.costHms[0], next.costHms[1], next.costHms[2], true);

		if (next.changeFace != 0) {
			this.facing = next.changeFace;
		}

		// stop all motion
		if (next.moveReset) {
			this.vz = this.vy = this.vx = 0;
		}

		// With animateReset off, only the playhead this action uses keeps running; all the others
		// are zeroed.
		if (next.animateReset) {
			for (int i = 0; i < this.animPos.length; i++) {
				this.animPos[i] = 0;
			}
			this.lastAnim = -1;
		} else {
			// clear other action timers
			for (int i = 0; i < this.animPos.length; i++) {
				if (i == next.animateIndex) continue;
				this.animPos[i] = 0;
			}
			this.lastAnim = -1;
		}

		if (next.moveXyj != null) {

			// moveType 0 raises velocity only when the scaled force is stronger than the current
			// motion. At super level 2, moveXyj[0] = 4 gives 4.6, applied as 4.6 * facing only if
			// |vx| is below 4.6.
			if (next.moveType == 0) {
				// apply force
				float xx = next.moveXyj[0] * (1.0f + superMultiplier * this.superLevel);
				float yy = next.moveXyj[1] * (1.0f + superMultiplier * this.superLevel);

				if (Math.abs(xx) > Math.abs(this.vx)) this.vx = xx * this.facing;
				if (Math.abs(yy) > Math.abs(this.vy)) this.vy = yy;
				if (Math.abs(next.moveXyj[2]) > Math.abs(this.vz)) this.vz = next.moveXyj[2];
			} else
			if (next.moveType == 2) {
				this.x += next.moveXyj[0] * this.facing;
				this.y += next.moveXyj[1];
				this.z += next.moveXyj[2];
			} else
			if (next.moveType == 4) {
				// reposition behind the current target
				Fighter target = null;
				if (this.hitter != null) target = this.hitter;
				else if (this.lastTarget != null) target = this.lastTarget;

				boolean set = false;

				if (target != null && target.facing != this.facing) {
					this.facing = target.facing;
					float searchX = target.x + target.vx*2 + next.moveXyj[0] * this.facing * -1;

					if (searchX < this.stage.minCameraX || searchX > this.stage.maxCameraX) {
						this.facing *= -1;
					}

					this.x = target.x + target.vx*2 + next.moveXyj[0] * this.facing * -1;
					this.y = target.y + target.vy + next.moveXyj[1];
					this.z = GameApplet.randomFloat(next.moveXyj[2]);
					if (this.z < 10) this.z = 0;
					set = true;
				}

				if (!set) {
					this.x = this.stage.minCameraX + GameApplet.randomInt(
							(int)(this.stage.maxCameraX-this.stage.minCameraX)-20) + 10.0f;
					this.y = GameApplet.randomInt(this.stage.floorHeight);
					this.z = GameApplet.randomFloat(next.moveXyj[2]);
					if (this.z < 10) this.z = 0;
				}
			}

		}

		// reset Z
		if (next.moveType == 3) {
			this.z = 0;
			this.vz = 0;
		}

		// face the tracked fighter
		if (this.tracking && this.opponent != null && next.actionType == 0 && Math.abs(this.x - this.opponent.x) > 9.0f) {
			if (this.x > this.opponent.x) this.facing = -1;
			else this.facing = 1;
		}

		// apply effect
		switch (next.actionEffect) {
		case 1:
			// fade out over the action's length
			float steps = next.animateFrames.length * next.animateLoop / next.animateSpeed;
			if (steps <= 8) {
				this.startFade(1, 1 / steps);
			} else {
				this.startFade(1, 1 / (steps-8));
				this.alphaDelay = 8; // wait some frames before fading
			}
			break;
		case 2:
			if (this.stage != null) {
				this.stage.playAudioAt("failure", this.x);
				if (this.action.bodyType == 0) {
					if (GameState.bloodEnabled)
						this.stage.spawnBurst(null, -1, 0,
								new Point2((int)this.x,(int)this.z+80), (int)this.y, this.facing, 3, 1, 1);
				}
			}
			this.startScaledTween(1);
			break;
		case 3:
			if (this.action.bodyType == 0) {
				if (GameState.bloodEnabled)
					this.stage.spawnBurst(null, -1, 0,
							new Point2((int)this.x,(int)this.z+80), (int)this.y, this.facing, 6, 1, 1);
			}
			this.startScaledTween(1);
			break;
		}

		// audio
		if (this.sound != null && next.audioStop) {
			GameState.stopClip(this.sound);
		}
		if (next.audioNames != null)
			this.sound = this.stage.playAudioAt(next.audioNames, this.x);

		// scene effects
		switch (next.sceneEffect) {
		case 1:
			// quake
			this.stage.quake(next.sceneQuakeSize);
			if (next.sceneHueSteps > 0)
				if (GameState.hueEnabled) startHue(next.sceneHueSteps,  this.tintIndex);
			break;
		case 5:
			// quake
			this.stage.quake(next.sceneQuakeSize);
			if (next.sceneHueSteps > 0)
				if (GameState.hueEnabled) startHue(next.sceneHueSteps,  3);
			break;
		case 2:
			if (this.mode == 1 || this.mode == 2) {
				this.stage.quake(next.sceneQuakeSize);
				if (next.sceneHueSteps > 0)
					if (GameState.hueEnabled) startHue(next.sceneHueSteps,  this.tintIndex);
			}
			break;
		case 3:
			// cinematic
			this.startScaledTween(2);
			this.stage.queueCameraTarget(this);
			stage.spawnSpark(this.tintIndex, 9, new Point2((int)this.x, (int)this.z), (int)this.y, 1);
			if (this.mode == 1) {
				this.stage.showLine(this.slot.index, next.title + "!");
			} else
			if (this.mode == 2 && GameState.gameMode == 0) {
				MenuState ply = GameState.characters[0];
				ply.fighter.lastTarget = this;
				this.stage.showLine(99999, next.title + "!");
			}
			break;
		case 4:
			// other
			this.stage.queueActionCamera(this, next);
			break;
		}

		// ground burst
		switch (next.sceneCall) {
		case 1:
			if (this.z < 1) {
				this.stage.spawnRandomPops(1, (int)this.x, (int)this.y, this.facing);
			}
			break;
		}

		// actionType 3 grants recoil of 7 + 2 * level; at level 2 that absorbs 11 strength in
		// update before barrier and health.
		if (next.actionType == 3) {
			this.recoil = 7 + this.level*2;
		}
	}

	/**
	 * Refreshes action, frame, stance and all projected boxes from actionIndex and the playheads;
	 * applyAttacks, update and the draw methods read these, so it must run after each change of
	 * action or position.
	 */
	void updateFrameData() {
		// get current frame
		this.action = this.def.actions[this.actionIndex];
		this.animIndex = this.action.animateFrames[(int)this.animPos[this.action.animateIndex]];

		if (this.animIndex != -1) {
			// get frame data
			this.frame = this.def.frames[this.animIndex];

			// project boxes to the current position
			if (this.frame.bodyBox == null) {
				this.hitBox = null;
			} else {
				this.hitBox = this.frame.bodyBox.projectRectOffset(this.facing, this.x, this.y, this.z);
			}

			if (this.frame.attackBox == null) {
				this.attackBox = null;
				this.reachBox = null;
			} else {
				this.attackBox = this.frame.attackBox.projectRectOffset(this.facing, this.x, this.y, 
						this.z);
				// reachBox is the solid footprint raised to the frame's attack height; it exists
				// only for frames that carry an attack box.
				this.reachBox = getHitBoxAt(this.frame.boxAttackZ);
			}
		} else {
			this.frame = null;
			this.hitBox = null;
			this.attackBox = null;
			this.reachBox = null;
		}

		this.transition = this.def.stances[this.action.actionStance];

		if (this.kind.solidBox == null) {
			this.bodyBox = null;
		} else {
			this.bodyBox = this.getGroundBox();
		}

		if (this.kind.weakBox == null) {
			this.hurtBox = null;
		} else {
			this.hurtBox = this.kind.weakBox.projectRectOffset(this.facing, this.x, this.y, this.z);
		}

		// refresh tint
		this.updateTint();

		// Drops references to fighters that are dead or out of health so targeting code does not
		// keep chasing them.
		if (this.hitter != null && this.hitter.dead) {
			this.hitter = null;
		}

		if (this.lastTarget != null && this.lastTarget.dead) {
			this.lastTarget = null;
		}

		if (this.linkedEnemy != null && this.linkedEnemy.health <= 0) {
			this.linkedEnemy = null;
		}
	}

	/**
	 * Adjust sprite hue and tint
	 */
	void updateTint() {
		if (this.rage > 0) {
			if (this.health <= 0) this.rage = 0;
			else this.tintIndex = 4;
		} else {
			// select palette based on super level and level
			this.tintIndex = (this.baseSuperLevel + this.level / 10);
			if (this.tintIndex > 3) this.tintIndex = 3;
		}

		this.tint = GameState.hueTable[this.tintIndex];
		this.regenRate = (this.superLevel + 1)/30.0f;
	}

	/**
	 * Scans every stage actor except this one and its root. A hit needs the reach box to overlap
	 * the target's ground box in depth and the attack box to meet the target box. It then logs the
	 * hit, spawns an impact child, queues an ActorEvent on the target and applies any self-damage
	 * or push.
	 */
	void applyAttacks() {
		if (this.attackBox == null || this.action.actionType == 0) return;

		boolean kill = false;

		for (int i = 0; i < this.stage.actors.size(); i++) {
			ActorEvent current = null;
			Fighter hy = (Fighter)this.stage.actors.elementAt(i);
			Rect targetBounds;

			if (hy == this || hy == this.root) continue;

			// damageAlign 3 targets attackable hostiles and 4 targets allies, both tested against
			// the weak box. Others use the frame hit box, where 1 skips teammates and 2 skips
			// non-teammates, and bodyType 4 can be struck only by damageType 20.
			if (this.frame.damageAlign == 3) {
				if (this.lockedTarget != null && (this.lockedTarget != hy || this.connected)) continue;
				if (this.isAttackable(hy)) 
					targetBounds = hy.kind.weakBox.projectRectOffset(hy.facing, hy.x, hy.y, hy.z);
				else continue;
			} else {
				if (this.frame.damageAlign == 4) {
					if (this.lockedTarget != null && (this.lockedTarget != hy || this.connected)) continue;
					if (this.isAlly(hy)) 
						targetBounds = hy.kind.weakBox.projectRectOffset(hy.facing, hy.x, hy.y, hy.z);
					else continue;
				} else {
					if (hy.hitBox == null || hy.action.bodyType == -1 || (hy.action.bodyType == 4 && this.frame.damageType != 20)
							|| (this.frame.damageAlign == 1 && this.team == hy.team)
							|| (this.frame.damageAlign == 2 && this.team != hy.team)) continue;
					else targetBounds = hy.hitBox;
				}
			}

			if (!(this.reachBox.overlapsY(hy.bodyBox) && this.attackBox.intersects(targetBounds)))
				continue; // next target

			// connected is set on any overlap, even one the hit log later rejects, which ends
			// further locked-target hits.
			this.connected = true;

			// check already hit
			if (this.frame.damageType != 60) {
				boolean done = false;

				for (int j = 0; j < this.hitLog.size(); j++) {
					current = (ActorEvent)this.hitLog.elementAt(j);
					if (current.owner == hy && current.animIndex == this.animIndex) {
						done = true;
						break;
					}
				}

				if (done) continue;

				// drop older entries for this target
				for (int j = 0; j < this.hitLog.size(); j++) {
					current = (ActorEvent)this.hitLog.elementAt(j);
					if (current.owner == hy) {
						this.hitLog.removeElementAt(j);
						j--;
					}
				}

				this.hitLog.addElement(new ActorEvent(hy, this.animIndex));
			}

			// Targets at hit stun 5 or more receive nothing this frame.
			if (hy.hitStun < 5) {

				if (this.frame.damageType < 30 && this.frame.damageTypeCall != -1) {
					Fighter blast = this.stage.addActor(new Fighter(this.def, this.frame.damageTypeCall, this.renderer, 1, 1, team, this.facing,
						(int)hy.x, (int)hy.y+1, (int)hy.z,
						0, 0, 0
					));
					blast.root = this.root;
					blast.superLevel = blast.baseSuperLevel = this.root.tintIndex;
				}

				// Centre of the overlap, with y turned into height above the target's ground
				// position for sparks and bursts.
				Point2 eventPoint = this.attackBox.intersect(targetBounds).getCenter();
				eventPoint.y = (int)hy.y - eventPoint.y;

				// Types 1 to 29 are ordinary hits; a connector frame also flags attacked on this
				// fighter and, with passContact, on its root.
				if (this.frame.damageType > 0 && this.frame.damageType < 30) {
					// normal attacks
					hy.incoming.addElement(
						new ActorEvent(
							this, this.frame, eventPoint));
					if (this.frame.damageConnector) {
						this.attacked = true;
						if (this.kind.passContact) {
							this.root.attacked = true;
							if (this.root.isHostileTo(hy)) this.root.lastTarget = hy;
						}
					}
					if (this.isHostileTo(hy)) this.lastTarget = hy;
				} else 
				if (this.frame.damageType == 30) {
					// parry into counter attack
					if (hy.action.actionType == 30) continue; // already parrying
					hy.incoming.addElement(
						new ActorEvent(
							this, this.frame, eventPoint));
					kill = true;
				} else 
				if (this.frame.damageType == 60) {
					// finish attack
					if (hy.action.onPickup != -1 && this.z <= 5 && hy.z == 0
						&& hy.incoming.size() == 0
						&& (hy.linkedEnemy == null || hy.linkedEnemy.slot == null)) {
						hy.incoming.addElement(
							new ActorEvent(
								this, this.frame, eventPoint));
						kill = true;
					} else continue;
				} else 
				if (this.frame.damageType == 70) {
					hy.incoming.addElement(
						new ActorEvent(
							this, this.frame, eventPoint));
					this.attacked = true;
				} else 
				if (this.frame.damageType == 80) {
					hy.incoming.addElement(
						new ActorEvent(
							this, this.frame, eventPoint));
				}

				// Self-damage and recoil push are applied once per struck target.
				if (this.frame.selfDamageHm != null)
					this.takeDamage(this.frame.selfDamageHm[0], this.frame.selfDamageHm[1], 0, true);
				if (this.frame.selfDamageXyj != null)
					this.addVelocity(this.facing, this.frame.selfDamageXyj[0], this.frame.selfDamageXyj[1], this.frame.selfDamageXyj[2]);

				if (kill) return; // done

			}

		}
	}

	/**
	 * Per-frame step: advances animation, tweens and shake, moves with bounds, terrain and body
	 * collision, applies gravity, processes incoming events, handles a wall stop, extra lives and
	 * the controller, then calls performAction once with the chosen action, applies knockback and
	 * runs the combo countdown. Later events override earlier action choices.
	 */
	void update() {
		int newAni = -1;
		boolean hit = false;

		// update timer
		if (this.action.animateLoop != 0) {
			this.animPos[this.action.animateIndex] += this.action.animateSpeed;
			if (this.animPos[this.action.animateIndex] >= this.action.animateFrames.length) {
				// setup next loop
				this.lastAnim = -1;
				if (this.action.animateLoop == -1) {
					// infinite
					this.animPos[this.action.animateIndex] = this.action.animateRepeatAt;
				} else {
					if (this.repeatCount == 1) {
						// hold the last frame and move on
						this.animPos[this.action.animateIndex] = this.action.animateFrames.length - 1;
						if (this.action.onDone != -1) newAni = this.action.onDone;
					} else {
						this.repeatCount--;
						this.animPos[this.action.animateIndex] = this.action.animateRepeatAt;
					}
				}
			}
		}

		// Frame audio plays once when the frame changes, tracked by lastAnim.
		if (this.frame != null && this.frame.audioNames != null) {
			if (this.lastAnim != this.animIndex) {
				this.stage.playAudioAt(this.frame.audioNames, this.x);
				this.lastAnim = this.animIndex;
			}
		}

		// update tween
		switch (this.tweenMode) {
		case 1: // tint flash
			this.tweenElapsed++;
			if (this.tweenElapsed > this.tweenFrames) {
				tweenMode = 0; // finished
			} else {
				this.flashRed += this.flashRedStep;
				this.flashGreen += this.flashGreenStep;
				this.flashBlue += this.flashBlueStep;
			}
			break;
		case 2: // alpha
			if (this.alphaDelay-- <= 0) {
				this.alpha -= this.alphaStep;
				if (this.alpha <= 0) {
					this.alpha = 0;
					this.tweenMode = -1; // erase
				}
			}
			break;
		}

		// check shake
		if (this.shaking) {
			if (this.shakeSign == 1) {
				if ((int)this.shakeAmp != 0) {
					this.shakeAmp *= this.shakeDecay;
				} else {
					this.shaking = false;
				}
			}
			this.shakeSign *= -1;
		}

		// apply
		float moveX = this.vx;
		float moveY = this.vy;
		float moveZ = this.vz;
		boolean newVector = false;

		// bounds test
		if (this.mode != 0 && !this.freeMove && !this.offscreen) {
			// keep in bounds
			if (this.x + moveX < this.stage.minCameraX) {
				this.x = this.stage.minCameraX;
				moveX = 0;
			}
			else if (this.x + moveX > this.stage.maxCameraX) {
				this.x = this.stage.maxCameraX;
				moveX = 0;
			}
		}

		// Depth is clamped at 0 for everyone, but the far edge only in phase 1.
		if (moveY != 0) {
			if (this.y + moveY < 0) {
				this.y = 0;
				moveY = 0;
			}
			else if (this.phase == 1 && this.y + moveY > this.stage.floorHeight) {
				this.y = this.stage.floorHeight; // depth
				moveY = 0;
			}
		}

		// check terrain
		if (this.stage.floorBlocks != null && this.kind.solidBox != null && this.phase == 1) {

			Rect bounds, endBoxX, endBoxY;

			endBoxX = this.kind.solidBox.projectRect(this.facing, this.x + moveX, this.y);
			endBoxY = this.kind.solidBox.projectRect(this.facing, this.x, this.y + moveY);

			for (int i = 0; i < this.stage.floorBlocks.length; i++) {
				bounds = this.stage.floorBlocks[i].bounds;
				if (endBoxX.intersects(bounds)) {
					if (this.vx > 0) {
						this.x = bounds.x1 - this.kind.solidBox.rightOffset - 1;
					}
					else {
						this.x = bounds.x2 + this.kind.solidBox.leftOffset + 1;
					}
					moveX = 0;
					newVector = true;
				}
				if (endBoxY.intersects(bounds)) {
					if (this.vy > 0) {
						this.y = bounds.y1 - this.kind.solidBox.height*.25f;
					}
					else {
						this.y = bounds.y2 + this.kind.solidBox.topOffset + 1;
					}
					moveY = 0;
					newVector = true;
				}
				if (newVector) {
					break;
				}
			}
		}

		boolean forceOff = false;

		// already overlapping another solid fighter: don't push apart
		if (this.action.bodyType != -1 && this.phase == 1 && !this.kind.isWalkthru) {
			Fighter fy;

			for (int i = 0; i < stage.actors.size(); i++) {
				fy = (Fighter)stage.actors.elementAt(i);
				if (fy == null) continue;

				if (fy != this && fy.action.bodyType != -1 && fy.phase != 0 &&
					!fy.kind.isWalkthru && this.hurtBox.intersects(fy.hurtBox)
						&& this.bodyBox.intersects(fy.bodyBox)) {
					forceOff = true;
					break;
				}
			}
		}

		// The weak box at the new spot is tested against each solid actor's weak box; on contact
		// each axis whose move enters that actor's footprint is snapped to its edge and stopped.
		if (this.action.bodyType != -1 && (moveX != 0 || moveY != 0 || moveZ != 0)
				&& !forceOff && this.phase == 1 && !this.kind.isWalkthru) {

			Rect endBoxXY = this.kind.weakBox.projectRectOffset(this.facing, this.x + moveX, this.y + moveY, this.z);
			Fighter fy;

			// check other actors
			for (int i = 0; i < this.stage.actors.size(); i++) {
				fy = (Fighter)this.stage.actors.elementAt(i);
				if (fy == this) continue;

				if (fy.action.bodyType != -1 && fy.phase != 0 &&
					!fy.kind.isWalkthru) {
					Rect bounds = fy.kind.solidBox.projectRect(fy.facing, fy.x, fy.y);

					if (endBoxXY.intersects(
							fy.kind.weakBox.projectRectOffset(fy.facing, fy.x, fy.y, fy.z))) {

						if (this.kind.solidBox.projectRect(this.facing, this.x + moveX, this.y).intersects(bounds)) {
							if (this.vx > 0) {
								this.x = bounds.x1 - this.kind.solidBox.rightOffset - 1;
							}
							else {
								this.x = bounds.x2 + this.kind.solidBox.leftOffset + 1;
							}
							moveX = 0;
							newVector = true;
						}

						if (this.kind.solidBox.projectRect(this.facing, this.x, this.y + moveY).intersects(bounds)) {
							if (this.vy > 0) {
								this.y = bounds.y1 - this.kind.solidBox.height*.25f;
							}
							else {
								this.y = bounds.y2 + this.kind.solidBox.topOffset + 1;
							}
							moveY = 0;
							newVector = true;
						}
					}
				}
			}
		}

		// apply
		this.x += moveX;
		this.y += moveY;

		// handle gravity
		if (this.action.gravityAdd > 0) {
			this.z += moveZ;

			if (this.z <= 0) {
				this.vx *= this.action.frictionPct;
				this.vy *= this.action.frictionPct;

				if (this.action.bouncePct == 0) {
					this.z = 0;
					this.vz = 0;
					if (this.action.onLand != -1) newAni = this.action.onLand;
				} else {
					this.z = 0;
					this.vz = -(this.vz + this.action.gravityAdd)*this.action.bouncePct;
					if ((int)this.vz == 0) {
						if (this.action.onLand != -1) newAni = this.action.onLand;
					}
				}
			} else {
				this.vz -= this.action.gravityAdd;
			}
		} else {
			this.vx *= this.action.frictionPct;
			this.vy *= this.action.frictionPct;
		}

		// check landing offset
		if (this.offscreen && (this.x >= this.stage.minCameraX && this.x <= this.stage.maxCameraX )) {
			this.offscreen = false;
		}

		// face the tracked fighter
		if (this.tracking && this.opponent != null && this.action.actionType == 0 && Math.abs(this.x - this.opponent.x) > 9.0f) {
			int nfacing = 0;
			if (this.x > this.opponent.x) {
				nfacing = -1;
			} else {
				nfacing = 1;
			}

			if (this.action.onStopped != -1 && this.facing != nfacing) {
				newAni = this.action.onStopped;
			}
			this.facing = nfacing;
		}

		// hop successful
		if (this.attacked && this.action.onContact != -1) {
			newAni = this.action.onContact;
		}

		boolean warded = false;
		ActorFrameDef info;
		Fighter hy;

		// process hit queue
		for (int i = 0; i < this.incoming.size(); i++) {
			ActorEvent actionEvent = (ActorEvent)this.incoming.elementAt(i);
			hy = actionEvent.owner;
			info = actionEvent.frame;

			// Finishers run only when the current action defines onPickup; damageAction picks the
			// reward. Rewards that are capped in game mode 1 requeue the giver through queueSpawn
			// instead.
			if (info.damageType == 60 && this.action.onPickup != -1) {
				// finisher action
				if (info.damageAction == 0) {
					// restore health and magic
					this.gainHealthMagic(info.damageHm[0], info.damageHm[1]);
				} else 
				if (info.damageAction == 10) {
					// award super level
					if (this.maxSuperLevel > 0 && this.superLevel < this.maxSuperLevel) {
						this.superLevel++;
						if (this.slot != null) {
							String text = "Go Super";
							if (this.superLevel > 1) text += " " + this.superLevel + "x";
							this.stage.showLine(this.slot.index, text + "!");
						}
					} else
					if (GameState.gameMode == 1) {
						this.queueSpawn(hy);
					} else {
						this.magic = this.maxMagic; // more magic instead
					}
				} else 
				if (info.damageAction == 11) {
					// award extra life
					if ((this.extraLives + 1) > GameState.itemLimits[5]) {
						if (GameState.gameMode == 1) {
							this.queueSpawn(hy);
						} else {
							this.health = this.maxHealth;
							this.magic = this.maxMagic;
							if (this.slot != null) this.stage.showLine(this.slot.index, "Fully Restored!");
						}
					} else {
						this.extraLives ++;
						if (this.slot != null) this.stage.showLine(this.slot.index, "Bonus Life!");
					}
				} else 
				if (info.damageAction == 12) {
					// summon fairy
					if (this.minions.size() >= 3 && GameState.gameMode == 1) {
						this.queueSpawn(hy);
					} else {
						Fighter fay = new Fighter(hy.def, info.damageTypeCall, hy.renderer, 1, 1, team, this.facing,
							(int)this.x, (int)this.y+1, (int)this.z,
							0, 0, 0
						);
						this.stage.addActor(fay.attachTo(this)).mode = 0;
						if (this.slot != null) this.stage.showLine(this.slot.index, "Bonus Fairy!");
					}
				} else 
				if (info.damageAction == 14) {
					// level up
					if (this.level+1 > GameState.itemLimits[6] && GameState.gameMode == 1) {
						this.queueSpawn(hy);
					} else {
						this.applyLevel(this.level+1, 0);
						this.startScaledTween(2);
						if (this.slot != null) this.stage.showLine(this.slot.index, "Bonus Level Up!");
					}
				} else 
				if (info.damageAction == 15) {
					// refractor
					if (this.maxMagic > 0) {
						if (this.refractorTimer <= 0) {
							Fighter mask = new Fighter(hy.def, info.damageTypeCall, hy.renderer, 1, 1, this.team, this.facing,
								(int)this.x, (int)this.y-1, 0, 0, 0, 0
							);
							this.stage.addActor(mask.attachWithOffset(this, 2)).mode = 0;
						} else {
							this.refractorQueued = true;
						}
						// add timer
						this.refractorTimer += 25;
						this.startScaledTween(2);
						if (this.slot != null) this.stage.showLine(this.slot.index, "Bonus Refractor!");
					} else {
						this.queueSpawn(hy);
					}
				} else 
				if (info.damageAction == 13) {
					// apply rage
					this.rage += 20;
					this.updateTint();
					this.startScaledTween(1);
					if (this.slot != null) this.stage.showLine(this.slot.index, "Bonus Rage!");
				} else 
				if (info.damageAction == 16) {
					// protection
					if (this.protectTimer <= 0) {
						Fighter sword = new Fighter(hy.def, info.damageTypeCall, hy.renderer, 1, 1, team, this.facing,
							(int)this.x, (int)this.y-1, 0, 0, 0, 0
						);
						this.stage.addActor(sword.attachWithOffset(this, 1)).mode = 0;
					} else {
						this.protectQueued = true;
					}
					this.protectTimer += 30;
					if (this.slot != null) this.stage.showLine(this.slot.index, "Bonus Protection!");
					this.startScaledTween(2);
				} else 
				if (info.damageAction == 17) {
					// give cash
					if (GameState.gameMode == 0 && this.slot != null) {
						this.score += 100;
					} else {
						this.queueSpawn(hy);
					}
				} else 
				if (info.damageAction == 18) {
					// release the attacker's queued spawns
					hy.flushSpawns(this);
				}
				// Every finisher switches to onPickup and flags the giver as having connected.
				newAni = this.action.onPickup;
				hy.attacked = true;
			} else
			if (info.damageType == 70) {
				// receive health and magic
				if ((this.health != this.maxHealth
						|| this.magic != this.maxMagic )
						&& this.health != 0) {

					float extraHealth = info.damageHm[0] + hy.level/100;

					this.gainHealthMagic(
							extraHealth, 
							info.damageHm[1] + hy.level/100
					);
					this.startTween(16, extraHealth + 32, extraHealth + 32, 0);
					this.startShake(3, hy.facing, 0.75f);
				}
			} else
			if (this.protectTimer > 0 && info.damageType == 20) {
				// ward absorbs magic
				warded = true;
				this.startScaledTween(1);
				int dmg = info.damageHm[0] + Math.abs(info.damageHm[0]);
				this.protectTimer -= dmg;
				this.addSuperGauge(dmg*2, true);
				this.takeDamage(0, -(dmg), 0, true);
				this.stage.spawnFallingSpark(this.tintIndex, 10, actionEvent.origin, (int)this.y+1, this.facing);
				if (this.protectTimer < 0) {
					this.protectTimer = 0;
				}
				this.startShake(3, hy.facing, 0.75f);
				this.protectQueued = true;
			} else
			// hit, knockout
			{
				// Type 80 knocks down through onKo, and is skipped entirely when the stance has no
				// knockout action.
				if (info.damageType == 80) {
					if (this.transition.onKo == -1) {
						continue;
					}
					newAni = this.transition.onKo;
					this.startShake(3, hy.facing, 0.75f);
					this.stage.spawnFallingSpark(this.tintIndex, 7, actionEvent.origin, (int)this.y+1, this.facing);
				}

				float strength = 0;
				float magicDamage = 0;

				// Power starts at 1 + 0.2 per attacker super level, +0.15 from behind, +0.25 per
				// vulnerability above 1 and +0.35 with root rage. At super 2, from behind,
				// vulnerability 3 and rage it is 2.4, so 10 base damage becomes 24.
				if (info.damageHm != null) {
					float power = 1.0f + 0.2f * hy.superLevel; // attack power

					if (this.facing == hy.facing) power += 0.15f; // back attack

					if (this.action.vulnerability > 0)
						power += 0.25f * (this.action.vulnerability-1);

					if (hy.root.rage > 0) power += 0.35f;

					strength = info.damageHm[0] * power + hy.level/100;
					magicDamage = info.damageHm[1] * power + hy.level/100;
				}

				// A block needs an onBlocked action, a fighter not turned away from the attacker's
				// root, and armor that would stay above 0 after the hit; it drains armor and turns
				// to face the root.
				if (this.action.onBlocked != -1 && (!(this.x > hy.root.x) || this.facing != 1)
						&& (!(this.x < hy.root.x) || this.facing != -1) && !(this.armor - strength <= 0)) {
					// guarded while facing the attacker
					if (this.action.onBlocked != -1) {
						if (info.damageType != 30) {
							hit = this.lockTarget(hy.root);
						}

						this.armor -= strength;
						if (this.armor < 0) this.armor = 0;

						if (this.kind.canFace) this.facing = hy.root.x > this.x ? 1 : -1;

						if (this.action.onBlocked != -1) newAni = this.action.onBlocked;
						this.startShake((int)(strength / 2) + 1, hy.facing, 0.75f);
						this.reactToBlock(hy, info.damageType, strength, this.kind.blockType, actionEvent.origin);
					}
				} else {
					// take damage
					if (this.action.actionType == 30 && this.action.onBlocked == -1
							|| !(this.recoil + this.rage + this.barrier - strength > 0)
							|| (int)(this.health - strength/2) <= 0) {
						if (this.kind.canFace) {
							this.facing = hy.root.x > this.x ? 1 : -1;
						}

						this.shield -= strength;
						if (this.shield < 0) this.shield = 0;
						// Guard break: a guarding fighter whose armor the hit would empty loses it
						// all, with a camera shake for knockdown hits on modes 1 and 2.
						if (this.action.onBlocked != -1 && this.armor - strength <= 0 && this.armor > 0) {
							// guard lost
							this.armor = 0;
							if (info.damageAction == 2) { // knockdown
								if (this.mode == 1 || this.mode == 2) {
									this.stage.shake(15, 0.95f);
									if (GameState.hueEnabled) this.stage.startHueFull(15, 128, 128, 128, 0, 0, 0);
								}
								this.stage.spawnFallingSpark(-1, 7, actionEvent.origin, (int)this.y, this.facing);
								this.stage.playAudioAt("guardbrk", this.x);
							}
							this.reactToBlock(hy, info.damageType, strength, this.kind.blockType, actionEvent.origin);
						}

						// A lethal ordinary hit credits kill score, victims and kill counts once,
						// while health is still positive, and releases queued spawns toward the
						// attacker. actorType 1 actors never take this path.
						if ((int)(this.health - strength) <= 0 && info.damageType < 30 && this.kind.actorType != 1) {

							if (this.health > 0) {
								hy.root.addScore(this.kind.killScore);
								if (hy.root.isHostileTo(this)) hy.root.victims.addElement(this);
								if (this.mode == 1) {
									this.deaths++;
									if (hy.mode == 1) hy.root.kills++;
								}
								this.flushSpawns(hy);
							}

							this.flashLowHealth();
							if (this.transition.onDeath != -1) newAni = this.transition.onDeath;
							this.reactToHit(info.damageType, hy, strength, magicDamage, this.action.bodyType, actionEvent.origin);
							if (this.isHostileTo(hy)) hy.bumpCombo();
						} else
						if (info.damageType < 30) { // normal
							hit = this.lockTarget(hy.root);
							this.flashLowHealth();
							this.reactToHit(info.damageType, hy, strength, magicDamage, this.action.bodyType, actionEvent.origin);

							if (info.damageAction == 1) {
								if (this.z == 0 && this.shield > 0 && this.transition.onHit != -1) newAni = this.transition.onHit;
								else if (this.transition.onKo != -1) {
									newAni = this.transition.onKo;
									this.shield = this.maxShield;
									this.armor = this.maxArmor;
									this.barrier = this.maxBarrier;
									if (this.z > 0) this.hitStun++;
								}
							} else
							if (info.damageAction == 2) {
								if (this.transition.onKo != -1) {
									newAni = this.transition.onKo;
									this.shield = this.maxShield;
									this.armor = this.maxArmor;
									this.barrier = this.maxBarrier;
									if (this.z > 0) this.hitStun++;
								}
							}

							// Only actors with a kill score pay hit score, strength plus half the
							// magic damage, and grow the attacker's combo and super gauge; magic
							// hits give a third of their strength as gauge.
							if (this.kind.killScore > 0) {
								hy.root.addScore((int)(strength + magicDamage/2));
								if (this.isHostileTo(hy)) {
									hy.bumpCombo();
									hy.root.addSuperGauge(info.damageType == 20 ? strength / 3 : strength, true);
								}
							}
						} else
						if (info.damageType == 30) { // parry
							this.reactToHit(info.damageType, hy, strength, magicDamage, this.action.bodyType, actionEvent.origin);

							if (info.damageAction == 1) {
								if (this.z == 0 && this.shield > 0 && this.transition.onHit != -1) newAni = this.transition.onHit;
								else if (this.transition.onKo != -1) {
									newAni = this.transition.onKo;
									this.shield = this.maxShield;
									this.armor = this.maxArmor;
									this.barrier = this.maxBarrier;
								}
							} else {
								if (this.transition.onKo != -1) {
									newAni = this.transition.onKo;
									this.shield = this.maxShield;
									this.armor = this.maxArmor;
									this.barrier = this.maxBarrier;
								}
							}
						}
						this.startShake((int)strength + 1, hy.facing, 0.5f);
					}
					else {
						// recoil, rage and barrier absorb the hit
						hit = this.lockTarget(hy.root);
						if (this.recoil > 0) {
							this.recoil -= strength;
							if (this.recoil < 0) {
								strength = -this.recoil;
								this.recoil = 0;
							}
						}
						if (this.rage > 0 && strength > 0) {
							this.rage -= strength;
							if (this.rage < 0) {
								strength = -this.rage;
								this.rage = 0;
							}
						}
						if (this.barrier > 0 && strength > 0) {
							this.barrier -= strength;
							if (this.barrier < 0) this.barrier = 0;
						}
						this.flashLowHealth();
						this.takeDamage(strength/2, magicDamage/2, 0, (info.damageType == 30));
						this.reactToBlock(hy, info.damageType, strength, this.action.bodyType, actionEvent.origin);
						this.startTween(16, strength + 32 + 20, -10, -5);
						this.startShake((int)(strength/2) + 3, hy.facing, 0.75f);
					}
				}
			}
		}

		// A wall stop from the move switches to onStopped and restarts the controller after the
		// action change.
		boolean wall = false;

		// check wall hit
		if (newVector) {
			if (this.action.onStopped != -1) {
				newAni = this.action.onStopped;
			}
			if (this.behaviour != null) wall = true;
		}

		// stop and hold the ani
		if (hit && this.behaviour != null) {
			this.behaviour.stop();
		}

		// use an extra life
		if (this.extraLives > 0 && this.health <= 0) {
			this.kill();
			this.health = this.maxHealth;
			this.downed = false;
			if (this.mode == 1 || this.mode == 2) {
				if (this.mode == 1) this.stage.showLine(this.slot.index, "Life Ressurected!");
				this.stage.shake(30, 0.96f);
			}
			if (GameState.hueEnabled) this.stage.startHueFull(20, 175, 175, 200, 0, 0, 0);
			this.startTween(50, 200, 200, 200);
			this.stage.quake(5);

			Fighter son = new Fighter(this.stage.pickupImages, 23, this.stage.pickupSprites, 1, 1, this.team, this.facing,
				(int)this.x, (int)this.y - 1, 0, 0, 0, 0
			);
			this.stage.addActor(son.attachWithOffset(this, 3)).mode = 0;
			this.hitStun = 5;
			this.z += 5;
			this.vz = 6;
			this.vx = 0;
			this.vy = 0;
			this.extraLives--;
			newAni = this.kind.onFall;
			this.incoming.removeAllElements();
		}

		// update ani
		if (this.behaviour != null) {
			if (newAni == -1) newAni = this.behaviour.getState();
			this.behaviour.update();
		}

		this.performAction(newAni);

		// Each event pushes the target away from the attacker's root; a push that reverses
		// horizontal motion counts as a wall for the controller restart.
		if (!warded) { 
			// apply knockback
			for (int i = 0; i < this.incoming.size(); i++) {
				ActorEvent actionEvent = (ActorEvent)this.incoming.elementAt(i);
				Fighter attacker = actionEvent.owner;
				info = actionEvent.frame;
				if (info.damageXyj != null && this.kind.isMoveable) {
					boolean reversed = this.addVelocity(this.x < attacker.root.x ? 1 : -1, info.damageXyj[0], info.damageXyj[1], info.damageXyj[2]);
					if (this.behaviour != null && reversed) wall = true;
				}
			}
		}

		this.incoming.removeAllElements();

		// restart ani
		if (wall) this.behaviour.start();

		// The combo window pauses while a camera target is active. When it expires with 10 or more
		// hits, the first bonus whose threshold is met pays score and an optional pickup, and in
		// game mode 1 a player also queues extra pickups, more for earlier table entries.
		if (this.comboTimer > 0 && this.stage.activeCameraTarget == null && this.health > 0) {
			this.comboTimer--;
			// effects
			if (this.comboTimer == 0 && this.comboCount >= 10
					&& GameState.gameMode != 6) {

				// give bonus score
				for (int i = 0; i < GameState.comboBonuses.length; i++) {
					if (this.comboCount >= GameState.comboBonuses[i].threshold) {
						this.addScore(GameState.comboBonuses[i].value);
						if (GameState.comboBonuses[i].kind >= 0) {
							// get effect from bonus
							int[] effectsList = new int[6];
							for (int j = 0; j < effectsList.length; j++) {
								effectsList[j] = 0;
							}
							effectsList[GameState.comboBonuses[i].kind] = 1;
							this.applyPickups(effectsList);
						}
						if (this.mode == 1) {
							if (GameState.gameMode == 1) {
								Fighter peasant;
								int spawns = GameState.comboBonuses.length - i;
								for (int j = 0; j < spawns; j++) {
									peasant = new Fighter(stage.pickupImages, 22, stage.pickupSprites, 1, 1, 0, 1, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
									peasant.mode = 4;
									this.queueSpawn(peasant);
								}
							}
							this.stage.showLine(this.slot.index, GameState.comboBonuses[i].label+" "+this.comboCount+" Hit");
						}
						break;
					}
				}

				this.comboCount = 0;
			}
		}
	}

	/**
	 * Combos belong to the root: a hit after the window has closed starts a new count, and each
	 * hit reopens the window for 40 frames.
	 */
	void bumpCombo() {
		if (this.root.comboTimer == 0) this.root.comboCount = 0;
		// reset timer
		this.root.comboTimer = 40;
		this.root.comboCount++;
	}

	/**
	 * Helpers with mode 0 lock onto anyone; others only onto hostiles. The return value stops the
	 * controller in update.
	 */
	boolean lockTarget(Fighter target) {
		if (this.mode != 0 && !this.isHostileTo(target))
			return false;
		this.hitter = target;
		return true;
	}

	/**
	 * Drains the super meter and regenerates the other gauges.
	 */
	void regenerate() {
		if (this.health <= 0) return;
		this.superMeter -= this.regenRate;
		if (this.superMeter < 0) this.superMeter = 0; 
		if (this.magic < this.maxMagic) {
			this.magic += this.regenRate;
			if (this.magic > this.maxMagic) this.magic = this.maxMagic;
		}
		if (this.shield < this.maxShield) {
			this.shield += this.regenRate;
			if (this.shield > this.maxShield) this.shield = this.maxShield;
		}
		if (this.barrier < this.maxBarrier) {
			this.barrier += this.regenRate;
			if (this.barrier > this.maxBarrier) this.barrier = this.maxBarrier;
		}
		if (this.armor < this.maxArmor) {
			this.armor += this.regenRate;
			if (this.armor > this.maxArmor) this.armor = this.maxArmor;
		}
	}

	/**
	 * Adds a push; returns true when it reverses the horizontal motion.
	 */
	boolean addVelocity(int dir, float forceX, float forceY, float forceZ) {
		boolean reversed = false;
		float dx = forceX * dir;

		if (dx > 0 && this.vx > 0) {
			this.vx = Math.max(dx, this.vx);
		} else if (dx < 0 && this.vx < 0) {
			this.vx = Math.min(dx, this.vx);
		} else {
			float sum = this.vx + dx;
			if (sum > 0 && this.vx < 0 || sum < 0 && this.vx > 0) reversed = true;
			this.vx = sum;
		}

		if (forceY > 0 && this.vy > 0) {
			this.vy = Math.max(forceY, this.vy);
		} else if (forceY < 0 && this.vy < 0) {
			this.vy = Math.min(forceY, this.vy);
		} else {
			this.vy += forceY;
		}

		if (forceZ > 0 && this.vz > 0) {
			this.vz = Math.max(forceZ, this.vz);
		} else if (forceZ < 0 && this.vz < 0) {
			this.vz = Math.min(forceZ, this.vz);
		} else {
			this.vz += forceZ;
		}

		return reversed;
	}

	/**
	 * Needs a magic pool and health. Gain is divided by superLevel + 1, so 30 at level 1 adds 15.
	 * Passing 100 resets the meter, raises the level and flashes; at the maximum level the meter
	 * still grows but no level is added.
	 */
	void addSuperGauge(float amount, boolean announce) {
		if (this.maxMagic == 0 || this.health <= 0) return;

		if (this.superLevel > 0) amount /= this.superLevel + 1;
		this.superMeter += amount;
		if (this.superLevel >= this.maxSuperLevel) return;

		if (this.superMeter > 100) {
			this.superMeter = 0;
			this.superLevel++;
			this.baseSuperLevel = this.superLevel;
			this.updateTint();
			this.startScaledTween(this.tintIndex);
			if (this.mode == 1) {
				GameState.playAudioResource("tong");
				this.stage.shake(10 * this.superLevel, 0.85f);
				if (announce) {
					String text = "Go Super";
					if (this.superLevel > 1) text += " " + this.superLevel + "x";
					this.stage.showLine(this.slot.index, text + "!");
				}
			}
		}
	}

	/**
	 * Flash length and colour scale with the palette: scale 2 gives 30 frames, and a tint channel
	 * of 90 gives a starting value of 60.
	 */
	void startScaledTween(float scale) {
		this.startTween((int)(15.0f * scale), this.tint[0] / 3 * scale, this.tint[1] / 3 * scale, this.tint[2] / 3 * scale);
	}

	/**
	 * Stage-wide hue at half the palette row's values.
	 */
	void startHue(int steps, int hue) {
		this.stage.startHueFull(steps, GameState.hueTable[hue][0] / 2, GameState.hueTable[hue][1] / 2,
				GameState.hueTable[hue][2] / 2, 0, 0, 0);
	}

	/**
	 * hue -1 gives a plain red flash of 33; otherwise a third of the palette row. A fatal hit on
	 * modes 1 or 2 also shakes the stage and tints it.
	 */
	void flashHitColor(int frames, int hue) {
		int green = 0;
		int blue = 0;
		int red;
		if (hue == -1) {
			red = 33;
		} else {
			red = GameState.hueTable[hue][0] / 3;
			green = GameState.hueTable[hue][1] / 3;
			blue = GameState.hueTable[hue][2] / 3;
		}
		this.startTween(frames, red, green, blue);
		if (this.health <= 0 && (this.mode == 1 || this.mode == 2)) {
			this.stage.shake(30, 0.95f);
			if (GameState.hueEnabled) this.stage.startHueFull(frames, red, green, blue, 0, 0, 0);
		}
	}

	/**
	 * Empties every pool and timer and marks the fighter downed; minions are zeroed but stay in
	 * the list.
	 */
	void kill() {
		this.health = 0;
		this.magic = 0;
		this.superMeter = 0;
		this.superLevel = 0;
		this.armor = 0;
		this.barrier = 0;
		this.shield = 0;
		this.comboCount = 0;
		this.comboTimer = 0;
		this.rage = 0;
		this.refractorTimer = 0;
		this.protectTimer = 0;
		// set as finished
		this.downed = true;

		// disengage servants
		for (int i = 0; i < this.minions.size(); i++) {
			((Fighter)this.minions.elementAt(i)).health = 0;
		}
	}

	/**
	 * Score stays within 0 and 9,999,999.
	 */
	void addScore(int val) {
		this.score += val;
		if (score > 9999999) this.score = 9999999;
		else if (score < 0) this.score = 0;
	}

	/**
	 * actorType 1 actors and stages with damage disabled ignore damage. With freeze the floor is 1
	 * and no gauge is built; otherwise damage builds super gauge and sets comboTimer to 1. A
	 * negative mag heals up to maxHealth. Reaching 0 calls kill; otherwise magic, rage and super
	 * level are adjusted and clamped.
	 */
	void takeDamage(float mag, float pow, int superLoss, boolean freeze) {
		if (this.kind.actorType != 1 && this.stage.damageEnabled) {
			float min = 0;
			if (freeze) min = 1;
			else if (mag != 0) {
				// build super gauge
				this.addSuperGauge(mag, true);
				this.comboTimer = 1;
			}

			this.health -= mag;
			if (this.health < min) this.health = min;
			else {
				if (this.health > this.maxHealth) this.health = this.maxHealth;
			}

			if ((int)(this.health) <= 0) {
				this.kill();
			} else {
				this.magic -= pow;
				if (this.magic < 0) {
					this.magic = 0;
				} else
				if (this.magic > this.maxMagic) this.magic = this.maxMagic;

				if (this.rage > 0) {
					if (freeze) this.rage -= pow;
					else this.rage -= mag + pow;
					if (this.rage < 0) {
						GameState.playAudioResource("tong");
						this.rage = 0;
					}
				}

				this.superLevel -= superLoss;
				if (this.superLevel < 0) {
					this.superLevel = 0;
				} else
				if (this.superLevel > this.kind.totalSpl)
					this.superLevel = this.kind.totalSpl;
			}
		}
	}

	/**
	 * Applies damage, raises the one-time near-death warning (with the type's die effects as
	 * pickups), then picks sounds, sparks and bursts by hit type and surface. The attacker's
	 * refractor reflects magic hits unless surface is 4.
	 */
	void reactToHit(int hitInfo, Fighter hy, float mag, float pow, int surface, Point2 eventPoint) {
		int dir = hy.root.x > this.x ? 1 : -1;

		takeDamage(mag, pow, 0, hitInfo == 30);

		if (this.health < this.lowHealthLine && !this.downed) {
			// low health warning
			if (this.mode == 1) {
				if (this.health > 0) this.stage.showLine(this.slot.index, "Near Death!");
				GameState.playAudioResource("warning");
				this.stage.shake(20, 0.95f);
			}
			if (this.applyPickups(this.kind.dieEffects)) this.hitStun = 5;
			this.downed = true;
		} else
		if (this.mode == 1 && this.health <= 0) {
			this.stage.showLine(this.slot.index, "You Died!");
		}

		int spread = (int)mag;

		if (this.health <= 0) {
			spread += 3;
		}

		if (hitInfo == 1) {
			if (surface == 2) this.stage.playAudioAt("hitwood", eventPoint.x);
			else
			if (mag >= 10) this.stage.playAudioAt("bigpunch", eventPoint.x);
			else this.stage.playAudioAt("hitthud", eventPoint.x);

			this.stage.spawnSpark(-1, 2, eventPoint, (int)this.y, dir);

			// death pop
			if (this.health <= 0) {
				this.flashHitColor(32, -1);
			}

		} else
		if (hitInfo == 2) {
			if (surface == 2) this.stage.playAudioAt("hitwood", eventPoint.x);
			else this.stage.playAudioAt("hitthud", eventPoint.x);

			this.stage.spawnSpark(-1, 2, eventPoint, (int)this.y, dir);

			// death pop
			if (this.health <= 0) {
				this.flashHitColor(32, -1);
			}
		} else
		if (hitInfo == 3) {

			this.stage.spawnSpark(-1, 2, eventPoint, (int)this.y, dir);

			if (surface == 2) {
				this.stage.playAudioAt("hitwood", eventPoint.x);
			} else
			if (surface != 0 && surface != 5) {
				this.stage.playAudioAt("hitblood1", eventPoint.x);
			} else {

				this.flashHitColor(32, -1);
				int damage;
				// Blood sound grade by strength: 15 or more gives 3, 8 to 14 gives 2, less gives
				// 1.
				if (mag >= 15) damage = 3;
				else if (mag >= 8) damage = 2;
				else damage = 1;

				this.stage.playAudioAt("hitblood" + damage, eventPoint.x);

				if (surface == 5) {
					this.stage.spawnBurst(this, 2, 8, eventPoint, (int)this.y, dir, spread, 2, 3);
				} else if (GameState.bloodEnabled) {
					this.stage.spawnBurst(null, -1, 0, eventPoint, (int)this.y, dir, spread, 2, 3);
				}
			}
		} else
		if (hitInfo == 20) {
			if (mag >= 15) this.stage.playAudioAt("hitmagic2", eventPoint.x);
			else this.stage.playAudioAt("hitmagic1", eventPoint.x);
			this.flashHitColor(32, hy.tintIndex);

			this.stage.spawnSpark(hy.tintIndex, 3, eventPoint, (int)this.y, dir);
			this.stage.spawnBurst(hy, hy.tintIndex, 4, eventPoint, (int)this.y, dir, spread, -1, 2);

			if (hy.root.refractorTimer > 0 && surface != 4) {
				hy.root.refractorQueued = true;
				hy.root.refractorTimer --;
				this.stage.spawnTrail(hy, hy.tintIndex, -dir, eventPoint.x, (int)this.y, eventPoint.y);
			}

		} else
		if (hitInfo == 21) {
			this.stage.playAudioAt("hitmagic1", eventPoint.x);
			this.flashHitColor(32, 3);

			this.stage.spawnSpark(3, 3, eventPoint, (int)this.y, dir);
			this.stage.spawnBurst(null, 3, 4, eventPoint, (int)this.y, dir, spread, -1, 2);
		} else
		// parry
		if (hitInfo == 30) {
			this.stage.spawnSpark(-1, 2, eventPoint, (int)this.y, dir);
			this.stage.playAudioAt("hitthud", this.x);
		}
	}

	/**
	 * Block feedback only: sounds, sparks and bursts by hit type and surface, with no change to
	 * stats.
	 */
	void reactToBlock(Fighter hy, int hitInfo, float mag, int surface, Point2 eventPoint) {
		int dir = hy.root.x > this.x ? 1 : -1;

		if (hitInfo == 1 || hitInfo == 30) {
			this.stage.spawnSpark(-1, 2, eventPoint, (int)this.y, dir);
			this.stage.playAudioAt("fistblck", eventPoint.x);
		} else
		if (hitInfo == 2 || hitInfo == 3) {
			if (surface == 2) { // weapon
				this.stage.playAudioAt("blockmetal", eventPoint.x);
				this.stage.spawnSpark(-1, 5, eventPoint, (int)this.y, dir);
				this.stage.spawnBurst(null, -1, 6, eventPoint, (int)this.y, dir, mag, 1, 1);
			} else { // regular
				this.stage.playAudioAt("fistblck", eventPoint.x);
				this.stage.spawnSpark(-1, 2, eventPoint, (int)this.y, dir);
				if (this.action.bodyType == 0 && GameState.bloodEnabled) {
					this.stage.spawnBurst(null, -1, 0, eventPoint, (int)this.y, dir, mag, 1, 1);
				} else if (this.action.bodyType == 5) {
					this.stage.spawnBurst(this, 2, 8, eventPoint, (int)this.y, dir, mag, 1, 1);
				}
			}
		} else
		if (hitInfo == 20) {
			this.stage.playAudioAt("blockmagic", eventPoint.x);
			this.stage.spawnSpark(hy.tintIndex, 3, eventPoint, (int)this.y, dir);
			this.stage.spawnBurst(hy, hy.tintIndex, 4, eventPoint, (int)this.y, dir, mag, 1, 2);
		} else
		if (hitInfo == 21) {
			this.stage.playAudioAt("blockmagic", eventPoint.x);
			this.stage.spawnSpark(3, 3, eventPoint, (int)this.y, dir);
			this.stage.spawnBurst(null, 3, 4, eventPoint, (int)this.y, dir, mag, -1, 2);
		}
	}

	/**
	 * True when no actor on stage can be attacked.
	 */
	boolean hasNoTargets() {
		for (int i = 0; i < this.stage.actors.size(); i++) {
			if (this.isAttackable((Fighter)this.stage.actors.elementAt(i))) return false;
		}
		return true;
	}

	/**
	 * True when dead or no actor on stage is hostile.
	 */
	boolean hasNoHostiles() {
		if (this.dead) return true;
		for (int i = 0; i < this.stage.actors.size(); i++) {
			if (this.isHostileTo((Fighter)this.stage.actors.elementAt(i))) return false;
		}
		return true;
	}

	/**
	 * Team -1 and modes 0 and 4 are never hostile, on either side, nor are actorType 1 actors.
	 * Team 0 is hostile to everyone, including other team 0 fighters; any other team is hostile to
	 * all but its own.
	 */
	boolean isHostileTo(Fighter hy) {
		if (this.team == -1 || this.mode == 4 || this.mode == 0 || this.health <= 0 ||
			hy == this || hy == this.root || hy.team == -1 || hy.mode == 4 || hy.mode == 0
				|| hy.kind.actorType == 1) return false;
		if (this.team != 0 && this.team == hy.team) return false;
		return true;
	}

	/**
	 * Same rules as isHostileTo, but the target must also still have health.
	 */
	boolean isAttackable(Fighter hy) {
		if (this.team == -1 || this.mode == 4 || this.mode == 0 || this.health <= 0 ||
			hy == this || hy == this.root || hy.health <= 0 || hy.team == -1 || hy.mode == 4 || hy.mode == 0
				|| hy.kind.actorType == 1) return false;
		if (this.team != 0 && this.team == hy.team) return false;
		return true;
	}

	/**
	 * Team-only version of isHostileTo, for a team number without an actor.
	 */
	boolean isTeamHostile(int otherTeam) {
		if (this.team == -1 || this.mode == 4 || this.mode == 0) return false;
		if (otherTeam == -1) return false;
		if (this.team != 0 && this.team == otherTeam) return false;
		return true;
	}

	/**
	 * Team 0 has no allies; otherwise any living-side actor on the same team that is not mode 0 or
	 * 4 counts, without a health check on the ally.
	 */
	boolean isAlly(Fighter hy) {
		if (hy == this || this.health <= 0 || this.team == 0 || hy.mode == 4 || hy.mode == 0
				|| hy.kind.actorType == 1) return false;
		if (this.team == hy.team) return true;
		return false;
	}

	/**
	 * Allows walking over anything that isn't solid.
	 */
	boolean canMoveTo(float newX, float newY) {
		if (this.action.bodyType == -1 || this.phase == 0 || this.kind.isWalkthru) return true; // following
		if (!freeMove && !this.offscreen && (((newX < this.stage.minCameraX) || (newX > this.stage.maxCameraX)))) return false;
		if (newY < 0 || newY > this.stage.floorHeight) return false; // depth
		Fighter fy;

		// get projected bounds
		Rect endBoxXY = this.kind.solidBox.projectRect(this.facing, newX, newY);

		// check terrain
		if (this.stage.floorBlocks != null) {
			Rect bounds;

			for (int i = 0; i < this.stage.floorBlocks.length; i++) {

				bounds = this.stage.floorBlocks[i].bounds;

				if (endBoxXY.intersects(bounds))
					// kind is unsuitable at projected location
					return false;
			}
		}

		// check other fighters
		for (int i = 0; i < this.stage.actors.size(); i++) {
			fy = (Fighter)this.stage.actors.elementAt(i);
			if (fy == this) continue;

			if (fy != this && fy.action.bodyType != -1 && fy.phase != 0 && !fy.kind.isWalkthru) {

				// don't allow walkthrough enemies
				if (!this.bodyBox.intersects(fy.bodyBox) && // currently not on top of that fighter
						endBoxXY.intersects(fy.bodyBox))
					return false;
			}
		}

		return true;
	}

	/**
	 * Checks the straight path in steps of the solid box size.
	 */
	boolean canPathTo(float toX, float toY) {
		if (this.action.bodyType == -1 || this.phase == 0 || this.kind.isWalkthru) return true; // following
		if (!this.freeMove && !this.offscreen && (((toX < this.stage.minCameraX) || (toX > this.stage.maxCameraX)))) return false;
		if (toY < 0 || toY > this.stage.floorHeight) return false; // depth
		Fighter fy;
		Rect bounds = null;
		Rect endBoxXY = null;
		int partitions;
		float stepX, stepY;
		float fromX = this.x, fromY = this.y;
		float dist = GameApplet.distance(fromX, fromY, toX, toY);
		float[] hyp;

		partitions = (int)Math.ceil(dist / Math.min(this.kind.solidBox.width, this.kind.solidBox.height));
		if (partitions < 1) partitions = 1;

		hyp = GameApplet.angleBetween(fromX, fromY, toX, toY); 

		stepX = hyp[0] * (dist/partitions);
		stepY = hyp[1] * (dist/partitions);

		for (int j = 0; j < partitions; j++) {
			// get projected bounds
			fromX += stepX;
			fromY += stepY;
			endBoxXY = this.kind.solidBox.projectRect(this.facing, fromX, fromY);

			// check terrain
			if (this.stage.floorBlocks != null) {

				for (int i = 0; i < this.stage.floorBlocks.length; i++) {

					bounds = this.stage.floorBlocks[i].bounds;

					if (endBoxXY.intersects(bounds))
						// kind is unsuitable at projected location
						return false;
				}
			}

			// check other fighters
			for (int i = 0; i < this.stage.actors.size(); i++) {
				fy = (Fighter)this.stage.actors.elementAt(i);
				if (fy == this) continue;

				if (fy != this && fy.action.bodyType != -1 && fy.phase != 0 && !fy.kind.isWalkthru) {

					// don't allow walkthrough enemies
					if (!this.bodyBox.intersects(fy.bodyBox) && // currently not on top of that fighter
							endBoxXY.intersects(fy.bodyBox))
						return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks the straight path, ignoring the given fighter.
	 */
	boolean canPathAvoiding(Fighter ignored, float toX, float toY) {
		if (this.action.bodyType == -1 || this.phase == 0 || this.kind.isWalkthru) return true; // following
		if (!this.freeMove && !this.offscreen && (((toX < this.stage.minCameraX) || (toX > this.stage.maxCameraX)))) return false;
		if (toY < 0 || toY > this.stage.floorHeight) return false; // depth
		Fighter fy;
		Rect bounds = null;
		Rect endBoxXY = null;
		int partitions;
		float stepX, stepY;
		float fromX = this.x, fromY = this.y;
		float dist = GameApplet.distance(fromX, fromY, toX, toY);
		float[] hyp;

		partitions = (int)Math.ceil(dist / Math.min(this.kind.solidBox.width, this.kind.solidBox.height));
		if (partitions < 1) partitions = 1;

		hyp = GameApplet.angleBetween(fromX, fromY, toX, toY); 

		stepX = hyp[0] * (dist/partitions);
		stepY = hyp[1] * (dist/partitions);

		for (int j = 0; j < partitions; j++) {
			// get projected bounds
			fromX += stepX;
			fromY += stepY;
			endBoxXY = this.kind.solidBox.projectRect(this.facing, fromX, fromY);

			// check terrain
			if (this.stage.floorBlocks != null) {

				for (int i = 0; i < this.stage.floorBlocks.length; i++) {

					bounds = this.stage.floorBlocks[i].bounds;

					if (endBoxXY.intersects(bounds))
						// kind is unsuitable at projected location
						return false;
				}
			}

			// check other fighters
			for (int i = 0; i < this.stage.actors.size(); i++) {
				fy = (Fighter)this.stage.actors.elementAt(i);
				if (fy == this || fy == ignored) continue;

				if (fy != this && fy.action.bodyType != -1 && fy.phase != 0 && !fy.kind.isWalkthru) {

					// don't allow walkthrough enemies
					if (!this.bodyBox.intersects(fy.bodyBox) && // currently not on top of that fighter
							endBoxXY.intersects(fy.bodyBox))
						return false;
				}
			}
		}

		return true;
	}

	/**
	 * Ground-plane distance ignoring height, truncated to int.
	 */
	int distanceTo(Fighter fy) {
		return (int)GameApplet.distance(this.x, this.y, fy.x, fy.y);
	}

	/**
	 * Only the horizontal position is compared with the camera window.
	 */
	boolean isOnScreen() {
		if (this.x >= this.stage.cameraX && this.x <= this.stage.cameraX + GameState.canvasWidth) return true;
		return false;
	}

	/**
	 * Counts actors whose opponent is this fighter, including dead ones still on stage.
	 */
	int countPursuers() {
		int quantity = 0;

		for (int i = 0; i < this.stage.actors.size(); i++) {
			if (((Fighter)this.stage.actors.elementAt(i)).opponent == this) quantity++;
		}

		return quantity;
	}

	int countNearbyEnemies(int threshold) {
		int quantity = 0;

		for (int i = 0; i < this.stage.actors.size(); i++) {
			Fighter fy = (Fighter)this.stage.actors.elementAt(i);
			if (!this.isAttackable(fy)) continue;
			if (GameApplet.distance(this.x, this.y, fy.x, fy.y) >= threshold) continue;

			quantity++;
		}

		return quantity;
	}

	/**
	 * Returns the side of fy with fewer other pursuers: -1 when more pursuers stand to the right,
	 * 1 when more stand to the left, and on a tie the side this fighter is already on.
	 */
	int compareLane(Fighter fy) {
		int lesser = 0;
		int greater = 0;
		Fighter kid;

		for (int i = 0; i < this.stage.actors.size(); i++) {
			kid = (Fighter)this.stage.actors.elementAt(i);
			if (kid.opponent != fy) continue;
			if (kid == this) continue;

			if (kid.x > fy.x) greater++;
			else lesser++;
		}

		if (lesser == greater) {
			if (this.x > fy.x) return 1;
			return -1;
		}
		if (lesser < greater) return -1;
		return 1;
	}

	int compareDirection(Fighter fy) {
		if (this.x > fy.x) return -1;
		return 1;
	}

	/**
	 * Among attackable on-screen actors, a candidate is kept only when it lowers the running
	 * minimum, then the first with the final minimum count is returned; null when there is none.
	 */
	Fighter findLeastPursuedEnemy() {
		int min = 99999;
		int temp;
		Fighter fy;
		Vector flies = new Vector();
		// get lowest count score
		for (int i = 0; i < this.stage.actors.size(); i++) {
			fy = (Fighter)this.stage.actors.elementAt(i);
			if (!this.isAttackable(fy)) continue;
			if (!fy.isOnScreen()) continue;

			temp = fy.countPursuers();
			if (temp < min) { 
				flies.addElement(fy);
				min = temp;
			}
		}
		// get a winner
		for (int i = 0; i < flies.size(); i++) {
			fy = (Fighter)flies.elementAt(i);
			if (fy.countPursuers() == min) {
				return fy;
			}
		}
		flies.removeAllElements();
		flies = null;
		return null;
	}

	/**
	 * Forward reach of an action, the right edge of its range box; -1 when the action has none or
	 * is neutral.
	 */
	int getReach(int action) {
		if (action == -1) return -1;
		ActorAction ad = this.def.actions[action];
		if (ad.aiRangeFrame == -1 || ad.actionType == 0) return -1;
		SpriteBounds out = this.def.frames[ad.aiRangeFrame].rangeBox;
		if (out == null) return -1;
		return out.rightOffset;
	}

	/**
	 * Includes Z hit reach for grappling.
	 */
	boolean canGrab(Fighter hy) {
		if (this.reachBox == null) return false;
		if (!this.reachBox.overlapsY(hy.bodyBox)) return false;
		return true;
	}

	/**
	 * Checks that the counter action's range box would reach the opponent's current hit box at the
	 * matching height; false for no action, neutral actions or a target without a body.
	 */
	boolean canReach(int counter, Fighter en) {
		if (en == null || counter == -1) return false;
		if (en.frame.bodyBox == null || en.action.bodyType == -1) return false;
		ActorAction ad = this.def.actions[counter];
		if (ad.aiRangeFrame == -1 || ad.actionType == 0) return false;
		ActorFrameDef frameDef = this.def.frames[ad.aiRangeFrame];
		SpriteBounds out = frameDef.rangeBox;
		if (out == null) return false;
		if (!this.getHitBoxAt(frameDef.boxAttackZ).overlapsY(en.bodyBox)) return false;
		if (!out.projectRectOffset(this.facing, this.x, this.y, this.z).intersects(en.hitBox)) return false;
		return true;
	}

	/**
	 * Counts attackable actors within the range box of the action mapped at keyActions[counter]; 0
	 * when there is no mapping or range.
	 */
	int countTargetsFor(int counter) {
		if (this.action.keyActions == null) return 0;
		int node = this.action.keyActions[counter];
		if (node == -1) return 0;
		ActorAction ad = this.def.actions[node];
		if (ad.aiRangeFrame == -1 || ad.actionType == 0) return 0;
		ActorFrameDef frameDef = this.def.frames[ad.aiRangeFrame];
		SpriteBounds out = frameDef.rangeBox;
		if (out == null) return 0;
		Rect range = out.projectRectOffset(this.facing, this.x, this.y, this.z);
		Rect grip = this.getHitBoxAt(frameDef.boxAttackZ);
		int quantity = 0;
		Fighter fy;

		for (int i = 0; i < this.stage.actors.size(); i++) {
			fy = (Fighter)this.stage.actors.elementAt(i);

			if (fy.frame == null || fy.frame.bodyBox == null || fy.action.bodyType == -1 || !this.isAttackable(fy)) continue;
			if (!grip.overlapsY(fy.bodyBox)) continue;
			if (!range.intersects(fy.hitBox)) continue;

			quantity++;
		}

		return quantity;
	}

	/**
	 * Unlike performAction, which only falls back on magic or super shortfalls, this also requires
	 * enough health for the cost; actions without a cost always pass.
	 */
	boolean hasEnoughResourcesFor(int counter) {
		if (this.action.keyActions == null) return false;
		int node = this.action.keyActions[counter];
		if (node == -1) return false;
		ActorAction ad = this.def.actions[node];
		if (ad == null) return false;
		if (ad.costHms == null) return true;
		if (this.health >= ad.costHms[0] && this.magic >= ad.costHms[1] && this.superLevel >= ad.costHms[2]) {
			return true;
		}
		return false;
	}

	/**
	 * Shadow pass over static layers only. The shade factor grows with height and moves toward 1
	 * as a fade progresses; y offsets are quartered to flatten the shadow.
	 */
	void drawLayers(int cameraX, int cameraY) {
		if (this.tweenMode == -1 || this.frame == null) return;
		int offsetX = cameraX;

		if (this.shaking && this.shakeSign == 1) offsetX += (int)this.shakeAmp*this.shakeDir;

		float aura = 0.75f + Math.min(this.z, maxHeight)/maxHeight * depthShadeRange;

		if (this.tweenMode == 2) aura += (1 - aura) * (1 - this.alpha);

		for (int i = 0; i < this.frame.layers.length; i++) {
			ActorFrame frameImage = this.frame.layers[i];
			if (frameImage == null || frameImage.layerType != 0) continue;

			this.renderer.drawShadow(frameImage.layerIndex, this.facing, 
				offsetX + this.x + frameImage.offset[0]*this.facing,
				cameraY + this.y + frameImage.offset[1]/4, aura, 
				this.stage
			);
		}
	}

	/**
	 * Draws every layer by type: static layers follow the tween mode (plain, flash or fade) with a
	 * rage glow, dynamic layers are tinted with the palette, and blend layers are drawn faded or
	 * plain.
	 */
	void drawFrame(int cameraX, int cameraY) {
		if (this.tweenMode == -1 || this.frame == null) return;
		int posX = (int)(cameraX + this.x);
		int posY = (int)(cameraY + this.y); // ignore depth

		if (this.shaking && this.shakeSign == 1) posX += (int)(this.shakeAmp*this.shakeDir);

		for (int i = 0; i < this.frame.layers.length; i++) {
			ActorFrame frameImage = this.frame.layers[i];
			if (frameImage == null) continue;

			if (frameImage.layerType == 0) { // static
				if (this.tweenMode == 0) {
					// With rage the static tint alternates between a strong and a weak red on even
					// and odd stage frames.
					if (this.rage > 0) {
						// rage glow alternates each frame
						if ((this.stage.frameCounter & 1) == 0) {
							if (frameImage.alpha < 1)
								this.renderer.drawTintedAlpha(frameImage.layerIndex, this.facing, 
									posX + frameImage.offset[0]*this.facing,
									posY + frameImage.offset[1],
									this.z,
									50.0f, -20.0f, -10.0f, frameImage.alpha
								);
							else
								this.renderer.drawTinted(frameImage.layerIndex, this.facing, 
									posX + frameImage.offset[0]*this.facing,
									posY + frameImage.offset[1],
									this.z,
									50.0f, -20.0f, -10.0f
								);
						} else {
							if (frameImage.alpha < 1)
								this.renderer.drawTintedAlpha(frameImage.layerIndex, this.facing, 
									posX + frameImage.offset[0]*this.facing,
									posY + frameImage.offset[1],
									this.z,
									20.0f, -10.0f, -5.0f, frameImage.alpha
								);
							else
								this.renderer.drawTinted(frameImage.layerIndex, this.facing, 
									posX + frameImage.offset[0]*this.facing,
									posY + frameImage.offset[1],
									this.z,
									20.0f, -10.0f, -5.0f
								);
						}
					} else {
						if (frameImage.alpha < 1)
							this.renderer.drawFaded(frameImage.layerIndex, this.facing, 
								posX + frameImage.offset[0]*this.facing,
								posY + frameImage.offset[1],
								this.z,
								frameImage.alpha
							);
						else
							this.renderer.drawAt(frameImage.layerIndex, this.facing, 
								posX + frameImage.offset[0]*this.facing,
								posY + frameImage.offset[1],
								this.z
							);
					}
				}
				else if (this.tweenMode == 1) // tint flash
				{
					if (this.rage > 0) {
						if ((this.stage.frameCounter & 1) == 0) {
							if (frameImage.alpha < 1)
								this.renderer.drawTintedAlpha(frameImage.layerIndex, this.facing, 
									posX + frameImage.offset[0]*this.facing,
									posY + frameImage.offset[1],
									this.z,
									this.flashRed + 50.0f, this.flashGreen - 20.0f, this.flashBlue - 10.0f, frameImage.alpha
								);
							else
								this.renderer.drawTinted(frameImage.layerIndex, this.facing, 
									posX + frameImage.offset[0]*this.facing,
									posY + frameImage.offset[1],
									this.z,
									this.flashRed + 50.0f, this.flashGreen - 20.0f, this.flashBlue - 10.0f
								);
						} else {
							if (frameImage.alpha < 1)
								this.renderer.drawTintedAlpha(frameImage.layerIndex, this.facing, 
									posX + frameImage.offset[0]*this.facing,
									posY + frameImage.offset[1],
									this.z,
									this.flashRed + 25.0f, this.flashGreen - 10.0f, this.flashBlue - 5.0f, frameImage.alpha
								);
							else
								this.renderer.drawTinted(frameImage.layerIndex, this.facing, 
									posX + frameImage.offset[0]*this.facing,
									posY + frameImage.offset[1],
									this.z,
									this.flashRed + 20.0f, this.flashGreen - 10.0f, this.flashBlue - 5.0f
								);
						}
					} else {
						if (frameImage.alpha < 1)
							this.renderer.drawTintedAlpha(frameImage.layerIndex, this.facing, 
								posX + frameImage.offset[0]*this.facing,
								posY + frameImage.offset[1],
								this.z,
								this.flashRed, this.flashGreen, this.flashBlue, frameImage.alpha
							);
						else
							this.renderer.drawTinted(frameImage.layerIndex, this.facing, 
								posX + frameImage.offset[0]*this.facing,
								posY + frameImage.offset[1],
								this.z,
								this.flashRed, this.flashGreen, this.flashBlue
							);
					}
				} else 
				if (this.tweenMode == 2) // fade
				{
					this.renderer.drawFaded(frameImage.layerIndex, this.facing, 
						posX + frameImage.offset[0]*this.facing,
						posY + frameImage.offset[1],
						this.z,
						this.alpha*frameImage.alpha
					);
				}
			}
			else if (frameImage.layerType == 1) // dynamic
			{
				// tint colour
				int r = this.tint[0];
				int g = this.tint[1];
				int b = this.tint[2];
				if (frameImage.alpha < 1 || this.alpha < 1)
					this.renderer.drawTintedAlpha(frameImage.layerIndex, this.facing, 
						posX + frameImage.offset[0]*this.facing,
						posY + frameImage.offset[1],
						this.z,
						r, g, b, frameImage.alpha*this.alpha
					);
				else
					this.renderer.drawTinted(frameImage.layerIndex, this.facing, 
						posX + frameImage.offset[0]*this.facing,
						posY + frameImage.offset[1],
						this.z,
						r, g, b
					);
			}
			else 
			if (frameImage.layerType == 2) // blend
			{
				if (frameImage.alpha < 1 || this.alpha < 1)
					this.renderer.drawFaded(frameImage.layerIndex, this.facing, 
						posX + frameImage.offset[0]*this.facing,
						posY + frameImage.offset[1],
						this.z,
						frameImage.alpha*this.alpha
					);
				else
					this.renderer.drawAt(frameImage.layerIndex, this.facing, 
						posX + frameImage.offset[0]*this.facing,
						posY + frameImage.offset[1],
						this.z
					);
			}
		}

	}

	/**
	 * Silhouette of the static layers at the current position and shake offset.
	 */
	void drawShadow(int cameraX, int cameraY) {
		if (this.tweenMode == -1 || this.frame == null) return;
		int posX = (int)(cameraX + this.x);
		int posY = (int)(cameraY + this.y); // ignore depth

		if (this.shaking && this.shakeSign == 1) posX += (int)(this.shakeAmp*this.shakeDir);

		for (int i = 0; i < this.frame.layers.length; i++) {
			ActorFrame frameImage = this.frame.layers[i];
			if (frameImage == null || frameImage.layerType != 0) continue;

			this.renderer.drawSilhouette(frameImage.layerIndex, this.facing, 
				posX + frameImage.offset[0]*this.facing,
				posY + frameImage.offset[1],
				this.z
			);
		}

	}

	/**
	 * Debug outlines of the weak and solid boxes, plus the frame's body and attack boxes when a
	 * frame exists.
	 */
	void drawHitboxes(int cameraX, int cameraY) {
		int posX = (int)(cameraX + this.x);
		int posY = (int)(cameraY + this.y); // ignore depth

		this.renderer.drawBoundsImage(this.kind.weakBox, this.facing, posX, posY, this.z);
		this.renderer.drawBoundsImage(this.kind.solidBox, this.facing, posX, posY, this.z);
		if (this.frame != null) {
			this.renderer.drawBoundsImage(this.frame.bodyBox, this.facing, posX, posY, this.z);
			this.renderer.drawBoundsImage(this.frame.attackBox, this.facing, posX, posY, this.z);
		}
	}

	/**
	 * Bar is 27 pixels at full health and keeps a 1-pixel stub while alive; 50 of 200 health gives
	 * 6. Teams 0 and above also get a coloured marker from paletteColors.
	 */
	void drawHealthBar(int cameraX, int cameraY) {
		int posX = cameraX + ((int)this.x - 15);
		int posY = cameraY + ((int)this.y - 2 - (int)this.z - this.kind.solidSize[2] - 12);

		int ww = (int)(27.0f * (this.health/this.maxHealth));
		if (ww == 0 && this.health > 0) ww = 1;

		GameState.backBuffer.filterRectClipped(posX - 1, posY - 1, 32, 4);
		if (this.team >= 0) GameState.backBuffer.fillRectClipped(GameState.paletteColors[this.team], posX, posY, 2, 2);
		if (ww > 0) GameState.backBuffer.fillRectClipped(GameState.amberColor, posX + 3, posY, ww, 2);
	}

	/**
	 * Icon frame is slot.index, or slot.index + 8 on alternate 10-tick spans of blinkTimer; needs
	 * a bound slot.
	 */
	void drawIcon(int cameraX, int cameraY) {
		int gone = this.blinkTimer/10 & 1; // blink
		int posX = cameraX + ((int)this.x - GameState.playerIcons.maxX/2);
		int posY = cameraY + ((int)this.y - GameState.playerIcons.maxY - (int)this.z - this.kind.solidSize[2] - 12);
		GameState.playerIcons.frames[this.slot.index + gone*8].drawRunsClipped(GameState.backBuffer, posX, posY);
	}

	/**
	 * Adds health and magic, capped at their maximums; positive healing can still start the
	 * low-health warning when health stays at or below criticalLine.
	 */
	private void gainHealthMagic(float h, float m) {
		this.health += h;
		if (h > 0) {
			this.flashLowHealth();
		}
		if (this.health > this.maxHealth) this.health = this.maxHealth;

		this.magic += m;
		if (this.magic > this.maxMagic) this.magic = this.maxMagic;
	}

	/**
	 * Warns only at or below criticalLine and only under the assigned controller, not the idle
	 * one.
	 */
	private void flashLowHealth() {
		if (this.health > this.criticalLine || this.behaviour == this.idleBehaviour) return;
		// show warning
		this.flashTimer = GameState.frameRates[GameState.gameRate] * 3;
	}

}
