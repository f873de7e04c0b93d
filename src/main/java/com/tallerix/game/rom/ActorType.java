/*
 * Reads one ActorType:<number> section of an ini file into fields that describe a kind of actor:
 * names, combat totals, on_start, on_fall and on_taunt values, AI and movement flags, and six
 * death-effect values. When solid_whj is present it also builds a solid box and a weak box around
 * a fixed anchor at (160, 200). nextName hands out entries of the names list in order, one per
 * call.
 */
package com.tallerix.game.rom;

import java.awt.Color;

import com.tallerix.engine.IniFile;
import com.tallerix.engine.Rect;

class ActorType {
	String name;
	String type;
	String[] names;
	int actorType;
	int selectId;
	int[] totalHm; // list(i32)
	int totalKo;
	int totalSpl;
	int totalGuard;
	int totalResist;
	int killScore;
	int blockType;
	int onStart;
	int onFall;
	int onTaunt;
	int[] startPosition; // list(i32)
	int[] solidSize; // list(i32)
	boolean isWalkthru;
	boolean isMoveable;
	boolean canFace;
	boolean aiRetreat;
	boolean aiProtector;
	boolean aiGoBehind;
	boolean passContact;
	int[] dieEffects;
	SpriteBounds weakBox;
	SpriteBounds solidBox;

	int nameIndex;

	ActorType(IniFile ini, int number) {
		String t = "ActorType:" + number;

		nameIndex = 0;

		name = ini.getValue(t, "name");
		type = ini.getValue(t, "type");
		names = ini.getStringArray(t, "names");
		actorType = ini.getInt(t, "actor_type");
		selectId = ini.getIntOr(t, "select_id", -1);
		totalHm = ini.getIntArrayOr(t, "total_hm", "0,0");
		totalKo = ini.getInt(t, "total_ko");
		totalSpl = ini.getInt(t, "total_spl");
		totalGuard = ini.getInt(t, "total_guard");
		totalResist = ini.getInt(t, "total_resist");
		killScore = ini.getInt(t, "kill_score");
		blockType = ini.getInt(t, "block_type");
		solidSize = ini.getIntArray(t, "solid_whj");
		onStart = ini.getInt(t, "on_start");
		startPosition = ini.getIntArrayOr(t, "start_xyj", "0,0,0");

		onStart = ini.getIntOr(t, "on_start", 0);
		onFall = ini.getIntOr(t, "on_fall", -1);
		onTaunt = ini.getIntOr(t, "on_taunt", -1);

		aiRetreat = ini.getBooleanOr(t, "ai_retreat", false);
		aiProtector = ini.getBooleanOr(t, "ai_protector", false);
		aiGoBehind = ini.getBooleanOr(t, "ai_gobehind", true);

		isWalkthru = ini.getBooleanOr(t, "is_walkthru", false);
		canFace = ini.getBooleanOr(t, "can_face", true);
		passContact = ini.getBooleanOr(t, "pass_contact", true);

		isMoveable = ini.getBooleanOr(t, "is_moveable", true);

		dieEffects = new int[6];
		dieEffects[0] = ini.getInt(t, "die_spl");
		dieEffects[1] = ini.getInt(t, "die_rage");
		dieEffects[2] = ini.getInt(t, "die_refract");
		dieEffects[3] = ini.getInt(t, "die_absorb");
		dieEffects[4] = ini.getInt(t, "die_fairy");
		dieEffects[5] = ini.getInt(t, "die_ressurect");

		if (solidSize != null) {
			Rect solidRect;

			// The solid box spans the first solid_whj value centred on x 160, with the second
			// value split three quarters above y 200 and one quarter below; for 40 and 80 that is
			// (140, 140) to (180, 220).
			solidRect = new Rect(160
					- solidSize[0]
					/ 2, 200
					- (int) (solidSize[1] * 0.75),
					160 + solidSize[0]
							/ 2, 200
							+ (int) (solidSize[1] * 0.25));
			// The weak box has the same width but rises from y 200 by the third solid_whj value
			// and reaches no lower than the anchor.
			Rect weakRect = new Rect(160
					- solidSize[0]
					/ 2, 200
					- solidSize[2], 160
					+ solidSize[0]
					/ 2, 200);
			solidBox = new SpriteBounds(solidRect, 160,
					200, Color.yellow);
			weakBox = new SpriteBounds(weakRect, 160,
					200, Color.orange);
		} else {
			solidBox = null;
			weakBox = null;
		}
	}

	/**
	 * Returns names in order and stays on the last entry once the list runs out; with no names
	 * list it returns name. For three names, successive calls give indexes 0, 1, 2, 2 and so on.
	 */
	String nextName() {
		String t = null;

		if (names == null)
			return name;

		t = names[nameIndex];

		nameIndex++;

		if (nameIndex > names.length - 1)
			nameIndex = names.length - 1;

		return t;
	}
}
