/*
 * Keeps one fighter, the orbiter, circling its owner as part of the owner's minion list.
 * setDataSource attaches the orbiter and spreads all minions evenly around the circle. update
 * advances the orbiter's three angles and places it around the owner. getState detaches the
 * orbiter once either fighter has no health.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;

class OrbitController implements GameScreen {
	final float spinSpeed = 4;
	final int stateActive = 0;
	final int stateRemoved = 1;
	Fighter orbiter;
	Fighter owner;
	float radius;
	float bobAmount;
	int state;

	OrbitController(Fighter sp) {
		owner = sp;
		radius = owner.kind.solidSize[1];
		bobAmount = owner.kind.solidSize[2] / 2.0F;
		state = stateActive;
	}

	public void setDataSource(Fighter dataSource) {
		orbiter = dataSource;
		resume();
		owner.minions.addElement(dataSource);
		layoutOrbit();
	}

	public void start() {
	}

	public void stop() {
	}

	public void setAction(int action) {
	}

	public void setKeyQueue(String keys) {
	}

	public boolean isFinished() {
		return true;
	}

	public void moveTo(int facing, int x, int y) {
	}

	public void moveRelativeTo(int facing, int dx, int dy) {
	}

	public void moveRelativeToActor(String actorName, int facing, int x, int y) {
	}

	public void moveNearActor(String actorName, int distance) {
	}

	public void resume() {
	}

	/**
	 * Gives minion i a start angle of i * 360 / n degrees in all three angle fields, so three
	 * minions start at 0, 120 and 240.
	 */
	private void layoutOrbit() {
		float degreesPerPoint = 360.0F / owner.minions.size();
		Fighter sprite;
		float spacing;

		for (int i = 0; i < owner.minions.size(); i++) {
			sprite = (Fighter) owner.minions.elementAt(i);

			if (sprite == null)
				continue;

			spacing = i * degreesPerPoint;

			sprite.dashDistance = spacing;
			sprite.dashTimer = spacing;
			sprite.dashSpeed = spacing;
		}
	}

	/**
	 * Returns -1 until the owner or the orbiter has no health left. It then, once only, removes
	 * the orbiter, re-spreads the remaining minions and returns entry 17 of the orbiter's key
	 * actions.
	 */
	@Override
	public int getState() {
		if (state == stateRemoved)
			return -1;

		if (!((owner.health <= 0.0f) || (orbiter.health <= 0.0f)))
			return -1;

		if (state != stateActive)
			return -1;

		if (orbiter.action.keyActions == null)
			return -1;

		state = stateRemoved;

		owner.minions.removeElement(orbiter);

		layoutOrbit();

		return orbiter.action.keyActions[17];
	}

	public void update() {
		float orbitWidth;
		float s;

		if (state == stateRemoved)
			return;

		// Each owner super level widens x's swing by 5 and adds half a degree of spin per frame. y
		// swings by the owner's solid height, and z bobs a third of bobAmount around bobAmount.
		orbitWidth = (float)owner.kind.solidSize[0]
				+ owner.superLevel * 5;

		s = spinSpeed + owner.superLevel / 2.0F;

		orbiter.dashSpeed += s;

		if (orbiter.dashSpeed >= 360)
			orbiter.dashSpeed = orbiter.dashSpeed - 360;

		orbiter.dashTimer += s;

		if (orbiter.dashTimer >= 360)
			orbiter.dashTimer = orbiter.dashTimer - 360;

		orbiter.dashDistance += s;

		if (orbiter.dashDistance >= 360)
			orbiter.dashDistance = orbiter.dashDistance - 360;

		orbiter.superLevel = orbiter.baseSuperLevel = owner.tintIndex;

		orbiter.x = owner.x
				+ (float) (Math.cos(GameApplet
						.toRadians(orbiter.dashSpeed)) * orbitWidth);
		orbiter.y = owner.y
				+ (float) (Math.sin(GameApplet.toRadians(orbiter.dashTimer)) * radius);
		orbiter.z = owner.z
				+ (float) (Math.sin(GameApplet
						.toRadians(orbiter.dashDistance)) * (bobAmount / 3))
				+ bobAmount;

		orbiter.facing = owner.facing;

	}
}
