/*
 * Drives a computer-controlled fighter through a numbered state machine. Each getState call
 * advances one step and returns an action index to play, -1 for nothing, or -2 once the fighter
 * has walked off the stage. start, stop and setAction only set flags or queue an action; getState
 * reads and clears these before dispatching on state. Helpers store the chosen foe in
 * owner.opponent and a destination in targetX and targetY, which chooseDirection turns into walk
 * actions until the point is reached. setDataSource must run before getState, because resume and
 * every later step dereference owner.
 */
package com.tallerix.game.rom;

import java.util.Vector;
import com.tallerix.engine.GameApplet;

class EnemyAi implements GameScreen
{

	final int stateIdle = 10;
	final int stepSize = 3;
	final int stateSeek = 15;
	final int xMargin = 4;
	final int sightRange = 50;
	final int tolerance = 5;
	final int stateMove = 20;
	final int spawnGap = 150;
	final int angleLimit = 90;
	final int minDelay = 10;
	final int stateWait = 11;
	final int stateRetreat = 12;
	final int stateAttackPrep = 13;
	final int stateSearch = 14;
	final int stateAim = 15;
	final int stateStrike = 16;
	final int stateChase = 20;
	final int stateCharge = 21;
	final int stateFlee = 22;
	final int stateRecover = 23;
	final int stateChooseAttack = 24;
	final int stateApproach = 25;
	final int stateChooseSkill = 30;
	final int stateCast = 31;
	final int stateExit = 40;
	final int stateLeave = 41;
	final int stateSwitch = 42;
	final int stateFollowUp = 43;
	final int stateEnd = 44;

	/**
	 * Current state, one of the state constants; resume puts it back to stateIdle.
	 */
	int state;
	int action;
	/**
	 * Counts repeated block or hit reactions; getState uses it to cap them and force a reset or a
	 * fresh exit.
	 */
	int counter;
	/**
	 * Index into owner.action.keyActions of the skill picked by chooseAttack or chooseBestSkill,
	 * from 13 to 17, or -1 after a failed pick.
	 */
	int skillIndex;
	int distance;
	Fighter owner;
	/**
	 * Countdown in getState calls for stateWait and stateCharge, seeded by chooseMove.
	 */
	int timer;
	int targetX;
	int targetY;
	/**
	 * Event flags set by start (blocked) and stop (hit and engaged), consumed on the next getState
	 * call.
	 */
	boolean blocked;
	boolean hit;
	boolean engaged;
	boolean specialUsed;
	/**
	 * Action from setAction, returned by the next getState ahead of every other check; -1 means
	 * nothing is queued.
	 */
	int queuedAction;

	public void setDataSource(Fighter f)
	{
		owner = f;
		resume();
	}

	public void start()
	{
		blocked = true;
	}

	public void stop()
	{
		hit = true;
		engaged = true;
	}

	public void update()
	{
	}

	public void moveNearActor(String actorName, int distance)
	{
	}

	public void moveRelativeToActor(String actorName, int facing, int x, int y)
	{
	}

	public void moveRelativeTo(int facing, int dx, int dy)
	{
	}

	public void moveTo(int facing, int x, int y)
	{
	}

	public boolean isFinished()
	{
		// Finished once the owner is back in its stand action, or dead.
		return owner.actionIndex == owner.transition.onStand || owner.dead;
	}

	public void setKeyQueue(String keys)
	{
	}

	public void setAction(int action)
	{
		queuedAction = action;
	}

	public void resume()
	{
		// Clears the target, event flags, counter and queued action, so a resumed fighter starts
		// again from idle.
		state = stateIdle;
		owner.opponent = null;
		owner.tracking = false;
		engaged = false;
		specialUsed = false;
		blocked = false;
		hit = false;
		counter = 0;
		queuedAction = -1;
	}

	// Advances the state machine one step; returns the action to play, -1 for none, -2 once the fighter has left.
	public int getState()
	{
		// The queued action is handed out before the health check, so it is returned even for a
		// dead fighter.
		if (queuedAction != -1)
		{
			int i = queuedAction;
			queuedAction = -1;
			return i;
		}
		// Stops here when dead or without key actions, since every later branch indexes
		// keyActions.
		if (owner.health <= 0.0F || owner.action.keyActions == null)
			return -1;
		action = -1;

		// Latches true the first time the fighter is on screen; casting a skill requires it.
		if (!engaged && !owner.offscreen)
			engaged = true;

		// A downed fighter whose kind allows retreat switches to free movement once; freeMove then
		// routes later calls into the next branch.
		if (owner.downed && !owner.freeMove && owner.kind.aiRetreat)
		{
			state = stateExit;
			owner.tracking = false;
			owner.freeMove = true;
		} else if (owner.freeMove)
		{
			// While leaving, a block or hit during stateLeave or stateSwitch sends it to
			// stateFollowUp to find another spot; on the fifth such interruption it forgets the
			// hitter and restarts the exit.
			if (blocked || hit)
			{
				if (state == stateLeave || state == stateSwitch)
				{
					state = stateFollowUp;
					counter++;
				}
				hit = false;
				blocked = false;
				if (counter > 4)
				{
					owner.hitter = null;
					counter = 0;
					state = stateExit;
				}
			}
		} else if (owner.attacked)
		{
			// Events are discarded while attacking, so blows taken mid-attack do not change the
			// target.
			counter = 0;
			blocked = false;
			hit = false;
		} else
		{
			if (hit)
			{
				// With no opponent the hitter always becomes the target; a different hitter
				// replaces the current one only on a coin flip.
				if ((owner.hitter != owner.opponent && GameApplet.randomBool()) || owner.opponent == null)
				{
					owner.opponent = owner.hitter;
					owner.tracking = true;
					state = stateChooseAttack;
				}
				counter = 0;
				blocked = false;
				hit = false;
			} else if (blocked)
			{
				// Maps the current state to a recovery state and returns the stand action at once,
				// skipping the dispatch below. For example, repeated blocks from stateWait go to
				// stateSearch, then stateIdle, then stateSearch; the fourth consecutive block
				// forces stateIdle and resets counter.
				int nextState = -1;
				if (state == stateWait || state == stateIdle || state == stateRetreat || state == stateAttackPrep)
				{
					nextState = stateSearch;
					counter++;
				} else if (state == stateSearch)
				{
					nextState = stateIdle;
					counter++;
				} else if (state == stateAim || state == stateStrike)
				{
					nextState = stateRetreat;
					counter++;
				} else if (owner.opponent == null)
				{
					nextState = stateRetreat;
					counter++;
				} else if (state == stateCharge || state == stateChase || state == stateRecover || state == stateFlee)
				{
					nextState = stateChooseAttack;
					counter++;
				} else if (state == stateChooseAttack)
				{
					nextState = stateChase;
					counter++;
				} else
				{
					nextState = stateRecover;
					counter++;
				}
				if (counter >= 4)
				{
					nextState = stateIdle;
					counter = 0;
				}
				state = nextState;
				blocked = false;
				return owner.action.keyActions[0];
			}
			// A dead opponent is dropped and the fighter starts over from idle.
			if (owner.opponent != null && owner.opponent.health <= 0.0F)
			{
				owner.opponent = null;
				owner.tracking = false;

				counter = 0;
				state = stateIdle;
			}
		}

		if (state == stateIdle)
		{
			chooseMove(stateWait);
		} else if (state == stateWait)
		{
			// Post-decrement means a timer of 3 waits through three calls and switches on the
			// fourth.
			if (timer-- <= 0)
				state = stateSearch;
		} else if (state == stateRetreat)
			findSpot(stateAttackPrep, stateIdle);
		else if (state == stateAttackPrep)
			chooseDirection(stateSearch, false);
		else if (state == stateSearch)
			chooseTarget();
		else if (state == stateAim)
			chooseDirection(stateChase, false);
		else if (state == stateStrike)
			chooseDirection(stateIdle, false);
		else if (state == stateChase)
		{
			chooseMove(stateCharge);
		} else if (state == stateCharge)
		{
			if (timer-- <= 0)
			{
				// A rare taunt only while standing with no enemy within 100, once per resume, and
				// only if the kind defines one.
				if (owner.actionIndex == owner.transition.onStand && owner.countNearbyEnemies(100) == 0 && owner.kind.onTaunt != -1 && !specialUsed && GameApplet.randomInt(8) == 0)
				{

					action = owner.kind.onTaunt;
					specialUsed = true;
					state = stateChooseSkill;
				} else
				{
					state = stateChooseAttack;
				}
			}
		} else if (state == stateRecover)
		{
			findSpot(stateFlee, stateIdle);
		} else if (state == stateFlee)
		{
			chooseDirection(stateChooseAttack, false);
		} else if (state == stateChooseAttack)
			chooseAttack();
		else if (state == stateApproach)
		{
			approachTarget();
		} else if (state == stateChooseSkill)
			chooseBestSkill(stateCast, stateChase);
		else if (state == stateCast)
			useSkill();
		else if (state == stateFollowUp)
		{
			findSpot(stateSwitch, stateExit);
		} else if (state == stateSwitch)
			chooseDirection(stateExit, true);
		else if (state == stateExit)
		{
			chooseExit();
		} else if (state == stateLeave)
			chooseDirection(stateEnd, true);
		else if (state == stateEnd)
			action = -2;
		return action;
	}

	private void clampTarget()
	{
		// Keeps the target inside the camera X range, up to maxCameraX minus 1, and inside the
		// floor rows 0 to floorHeight minus 1.
		if (targetX < owner.stage.minCameraX)
			targetX = (int) owner.stage.minCameraX;
		else if (targetX > owner.stage.maxCameraX - 1.0F)
			targetX = (int) owner.stage.maxCameraX - 1;
		if (targetY < 0)
			targetY = 0;
		else if (targetY > owner.stage.floorHeight - 1)
			targetY = owner.stage.floorHeight - 1;
	}

	/**
	 * Nearest foe that is attackable, reachable by a path avoiding it, and passes canGrab; null
	 * when none qualifies.
	 */
	private Fighter findNearestVisible()
	{
		float closest = 99999F;
		Vector candidates = new Vector();
		for (int i = 0; i < owner.stage.actors.size(); i++)
		{
			Fighter fighter = (Fighter) owner.stage.actors.elementAt(i);
			if (owner.isAttackable(fighter) && owner.canPathAvoiding(fighter, fighter.x, fighter.y) && owner.canGrab(fighter))
			{
				float dist = owner.distanceTo(fighter);
				if (dist < closest)
				{
					// A fighter is added only when it beats the running minimum, so the list ends
					// with the closest one; the second loop returns the first entry at exactly
					// that distance.
					candidates.addElement(fighter);
					closest = dist;
				}
			}
		}
		for (int j = 0; j < candidates.size(); j++)
		{
			Fighter candidate = (Fighter) candidates.elementAt(j);
			if (owner.distanceTo(candidate) == closest)
				return candidate;
		}
		candidates.removeAllElements();
		candidates = null;
		return null;
	}

	/**
	 * Same search as findNearestVisible without the canGrab test.
	 */
	private Fighter findNearestReachable()
	{
		float closest = 99999F;
		Vector candidates = new Vector();
		for (int i = 0; i < owner.stage.actors.size(); i++)
		{
			Fighter fighter = (Fighter) owner.stage.actors.elementAt(i);
			if (owner.isAttackable(fighter) && owner.canPathAvoiding(fighter, fighter.x, fighter.y))
			{
				float dist = owner.distanceTo(fighter);
				if (dist < closest)
				{
					candidates.addElement(fighter);
					closest = dist;
				}
			}
		}
		for (int j = 0; j < candidates.size(); j++)
		{
			Fighter candidate = (Fighter) candidates.elementAt(j);
			if (owner.distanceTo(candidate) == closest)
				return candidate;
		}
		candidates.removeAllElements();
		candidates = null;
		return null;
	}

	/**
	 * Same search with only the attackable test, ignoring paths.
	 */
	private Fighter findNearest()
	{
		float closest = 99999F;
		Vector candidates = new Vector();
		for (int i = 0; i < owner.stage.actors.size(); i++)
		{
			Fighter fighter = (Fighter) owner.stage.actors.elementAt(i);
			if (owner.isAttackable(fighter))
			{
				float dist = owner.distanceTo(fighter);
				if (dist < closest)
				{
					candidates.addElement(fighter);
					closest = dist;
				}
			}
		}
		for (int j = 0; j < candidates.size(); j++)
		{
			Fighter candidate = (Fighter) candidates.elementAt(j);
			if (owner.distanceTo(candidate) == closest)
				return candidate;
		}
		candidates.removeAllElements();
		candidates = null;
		return null;
	}

	private void chooseTarget()
	{
		owner.opponent = findNearestVisible();
		if (owner.opponent == null)
			owner.opponent = findNearestReachable();
		// A target lined up within 5 pixels horizontally is treated as unusable, and another is
		// picked.
		if (owner.opponent == null || Math.abs(owner.x - owner.opponent.x) <= 5F)
		{
			owner.opponent = GameApplet.randomBool() ? owner.findLeastPursuedEnemy() : findNearest();
			if (owner.opponent == null)
			{
				// With no foe at all, it stays idle unless a linked enemy exists more than 90
				// units away; then it moves toward a point movePoint derives from the two
				// positions and the distance 90.
				if (owner.linkedEnemy == null)
					state = stateIdle;
				else if (GameApplet.distance(owner.linkedEnemy.x, owner.linkedEnemy.y, owner.x, owner.y) <= 90F)
				{
					state = stateIdle;
				} else
				{
					if (!owner.canMoveTo(owner.x, owner.y))
					{
						float point[] = GameApplet.movePoint(owner.linkedEnemy.x, owner.linkedEnemy.y, owner.x, owner.y, 90F);
						targetX = (int) point[0];
						targetY = (int) point[1];
						state = stateStrike;
					} else
					{
						// A blocked 5-unit probe toward the linked enemy sends it to stateRetreat
						// instead.
						float probe[] = GameApplet.movePoint(owner.x, owner.y, owner.linkedEnemy.x, owner.linkedEnemy.y, 5F);
						if (!owner.canMoveTo(probe[0], probe[1]))
						{
							state = stateRetreat;
						} else
						{
							float point[] = GameApplet.movePoint(owner.linkedEnemy.x, owner.linkedEnemy.y, owner.x, owner.y, 90F);
							targetX = (int) point[0];
							targetY = (int) point[1];
							state = stateStrike;
						}
					}
				}
				clampTarget();
				owner.tracking = false;
			} else
			{
				counter = 0;
				owner.tracking = true;
				// Side to stand on: aiGoBehind kinds use compareLane but flip it when fewer than
				// 150 units plus the fighter's width remain to the stage edge; other kinds take
				// the side opposite compareDirection.
				int toward = owner.compareDirection(owner.opponent);
				int side;
				if (owner.kind.aiGoBehind)
				{
					side = owner.compareLane(owner.opponent);
					if (side == 1)
					{
						if (owner.stage.maxCameraX - owner.opponent.x - 150F < owner.kind.solidSize[0])
							side *= -1;
					} else
					if (owner.opponent.x - owner.stage.minCameraX - 150F < owner.kind.solidSize[0])
						side *= -1;
				} else
				{
					side = -toward;
				}
				// The do-while with tries-- > 0 makes maxChain plus 1 attempts, for example 4 when
				// maxChain is 3.
				int tries = owner.maxChain;
				do
				{
					// When that side matches the direction, the target Y is also pushed past the
					// opponent's Y by the fighter's height; otherwise Y is any random floor row.
					if (toward == side)
					{
						if (side == 1)
						{
							targetX = (int) owner.opponent.x + owner.kind.solidSize[0] + GameApplet.randomInt(150);
							if (owner.y > owner.opponent.y)
								targetY = (int) owner.opponent.y + owner.kind.solidSize[1] + GameApplet.randomInt(owner.stage.floorHeight - (int) owner.opponent.y);
							else
								targetY = (int) owner.opponent.y - owner.kind.solidSize[1] - GameApplet.randomInt((int) owner.opponent.y);
						} else
						{
							targetX = (int) owner.opponent.x - owner.kind.solidSize[0] - GameApplet.randomInt(150);
							if (owner.y > owner.opponent.y)
								targetY = (int) owner.opponent.y + owner.kind.solidSize[1] + GameApplet.randomInt(owner.stage.floorHeight - (int) owner.opponent.y);
							else
								targetY = (int) owner.opponent.y - owner.kind.solidSize[1] - GameApplet.randomInt((int) owner.opponent.y);
						}
					} else
					if (side == 1)
					{
						targetX = (int) owner.opponent.x + owner.kind.solidSize[0] + GameApplet.randomInt(150);
						targetY = GameApplet.randomInt(owner.stage.floorHeight);
					} else
					{
						targetX = (int) owner.opponent.x - owner.kind.solidSize[0] - GameApplet.randomInt(150);
						targetY = GameApplet.randomInt(owner.stage.floorHeight);
					}
					clampTarget();
					// A point is accepted only if a path avoiding the opponent exists and it lies
					// more than 20 units away.
					if (owner.canPathAvoiding(owner.opponent, targetX, targetY) && GameApplet.distance(owner.x, owner.y, targetX, targetY) > 20F)
					{
						state = stateAim;
						return;
					}
				} while (tries-- > 0);
				state = stateRetreat;
			}
		} else
		{
			state = stateChase;
			owner.tracking = true;
		}
	}

	// Tries random nearby points first, then a full circle of short steps; falls back to failState.
	private void findSpot(int nextState, int failState)
	{
		int tries = owner.maxChain;
		do
		{
			// Random angle in steps of 15 degrees and a random radius of at least 20.
			float point[] = GameApplet.pointAtAngle(GameApplet.randomInt(23) * 15, owner.x, owner.y, 20 + GameApplet.randomInt(150));
			targetX = (int) point[0];
			targetY = (int) point[1];
			// Rejects points behind the fighter's facing: facing 1 rejects points to the left,
			// facing -1 points to the right.
			if ((owner.facing != 1 || !(targetX < owner.x)) && (owner.facing != -1 || !(targetX > owner.x)))
			{
				clampTarget();
				if (owner.canPathTo(targetX, targetY))
				{
					state = nextState;
					return;
				}
			}
		} while (tries-- > 0);
		// Fallback probes a fixed 20-unit ring at 0, 15 and so on up to 360 degrees, 25 points in
		// all.
		int angle = 0;
		do
		{
			float point[] = GameApplet.pointAtAngle(angle, owner.x, owner.y, 20F);
			targetX = (int) point[0];
			targetY = (int) point[1];
			clampTarget();
			if (owner.canPathTo(targetX, targetY))
			{
				state = nextState;
				return;
			}
			angle += 15;
		} while (angle <= 360);
		state = failState;
	}

	private void chooseAttack()
	{
		if (owner.opponent == null)
		{
			state = stateSearch;
			return;
		}
		if (Math.abs(owner.x - owner.opponent.x) <= 5F)
		{
			state = stateSearch;
			return;
		}
		skillIndex = -1;
		int nearby = owner.countNearbyEnemies(50);
		// Skills are tried in the order 17, 15, 16, 14, 13; each needs resources, a random roll
		// and conditions on the opponent's actionType or the crowd within 50. Skill 13 needs only
		// resources.
		if (owner.hasEnoughResourcesFor(17) && (GameApplet.randomInt(6) == 0 || owner.downed) && (owner.opponent.action.actionType == 2 || nearby >= 3))
			skillIndex = 17;
		else
		if (owner.hasEnoughResourcesFor(15) && GameApplet.randomInt(5) == 0 && (owner.opponent.action.actionType == 2 || nearby >= 2 || owner.downed))
			skillIndex = 15;
		else
		if (owner.hasEnoughResourcesFor(16) && GameApplet.randomInt(4) == 0 && (owner.opponent.action.actionType == 2 || nearby == 1))
			skillIndex = 16;
		else
		if (owner.hasEnoughResourcesFor(14) && GameApplet.randomInt(3) == 0 && owner.opponent.action.actionType == 1)
			skillIndex = 14;
		else
		if (owner.hasEnoughResourcesFor(13))
			skillIndex = 13;
		else
		{
			state = stateChase;
			return;
		}
		// Already in reach: casts at once on a coin flip, provided the fighter has been engaged.
		if (owner.canReach(owner.action.keyActions[skillIndex], owner.opponent) && GameApplet.randomBool() && engaged)
		{
			state = stateCast;
			return;
		}
		distance = owner.getReach(owner.action.keyActions[skillIndex]);
		if (distance < 0)
		{
			state = stateChase;
			return;
		}
		// Stands at 75 to 100 percent of reach; for reach 80 that is 60 plus randomInt(20).
		distance = (int) (distance * 0.75D) + GameApplet.randomInt((int) (distance * 0.25D));
		// Places the point on the fighter's own side of the opponent, mirrored to the other side
		// when that would leave the camera range.
		targetX = (int) owner.opponent.x + distance * owner.compareDirection(owner.opponent);
		if (targetX < owner.stage.minCameraX)
			targetX = (int) owner.opponent.x + distance;
		else
		if (targetX > owner.stage.maxCameraX)
			targetX = (int) owner.opponent.x - distance;
		state = stateApproach;
	}

	private void approachTarget()
	{
		if (owner.canReach(owner.action.keyActions[skillIndex], owner.opponent) && engaged)
		{
			state = stateCast;
			return;
		}
		boolean inLine = owner.canGrab(owner.opponent);
		if (!inLine)
			targetY = (int) owner.opponent.y - owner.opponent.kind.solidSize[1] / 2 + GameApplet.randomInt(owner.opponent.kind.solidSize[1]);
		else
			targetY = (int) owner.y;
		clampTarget();
		// A blocked path sends it to stateRecover; otherwise it walks, dashing on a coin flip only
		// when in line.
		if (!owner.canPathAvoiding(owner.opponent, targetX, targetY))
			state = stateRecover;
		else
			chooseDirection(stateCast, inLine ? GameApplet.randomBool() : false);
	}

	private void chooseBestSkill(int nextState, int failState)
	{
		int bestSkill = -1;
		int bestCount = 0;
		// Chooses the affordable skill from 13 to 17 with the most targets; ties are replaced on a
		// 1-in-skill roll or always when downed. A skill with zero targets is never chosen, so all
		// zero means failState.
		for (int skill = 13; skill <= 17; skill++)
			if (owner.hasEnoughResourcesFor(skill))
			{
				int count = owner.countTargetsFor(skill);
				if (count == 0)
					continue;
				if (count > bestCount || (count == bestCount && (GameApplet.randomInt(skill) == 0 || owner.downed)))
				{
					bestCount = count;
					bestSkill = skill;
				}
			}

		if (bestCount == 0)
		{
			state = failState;
		} else
		{
			skillIndex = bestSkill;
			counter = 0;
			state = nextState;
		}
	}

	private void useSkill()
	{
		boolean fire = false;
		// Fires with odds 1 in 12 minus maxChain, always when maxChain is 12; for maxChain 8 that
		// is randomInt(4) == 0. After firing it returns to stateChooseSkill, so skills chain.
		int slack = 12 - owner.maxChain;
		if (slack == 0)
			fire = true;
		else
		{
			if (GameApplet.randomInt(slack) == 0)
				fire = true;
		}
		if (fire)
		{
			state = stateChooseSkill;
			counter = 0;
			action = owner.action.keyActions[skillIndex];
		}
	}

	// Picks the walk action toward the target point; switches to nextState once it is reached.
	private void chooseDirection(int nextState, boolean dash)
	{
		int goalX = targetX;
		int goalY = targetY;
		int currentX = (int) owner.x;
		int currentY = (int) owner.y;
		// Dead zones of 10 units in X and 5 in Y count as arrived on that axis.
		if (Math.abs(goalX - currentX) <= 10)
			goalX = currentX;
		if (Math.abs(goalY - currentY) <= 5)
			goalY = currentY;
		int choice = -1;
		// Indices 2, 4, 6 and 8 cover the four diagonals, 3 and 7 horizontal, 1 and 5 vertical,
		// with 9 to 12 as dash variants. From (100,50) toward (105,80), X falls in the dead zone,
		// so choice is 5, or 10 on a dash coin flip.
		if (currentX > goalX && currentY > goalY)
			choice = 8;
		else
		if (currentX > goalX && currentY < goalY)
			choice = 6;
		else
		if (currentX < goalX && currentY > goalY)
			choice = 2;
		else
		if (currentX < goalX && currentY < goalY)
			choice = 4;
		else
		if (currentX > goalX)
			choice = dash ? 12 : 7;
		else
		if (currentX < goalX)
			choice = dash ? 11 : 3;
		else
		if (currentY > goalY)
			choice = dash && GameApplet.randomBool() ? 9 : 1;
		else
		if (currentY < goalY)
			choice = dash && GameApplet.randomBool() ? 10 : 5;
		else
			state = nextState;
		if (choice != -1)
			action = owner.action.keyActions[choice];
	}

	private void chooseMove(int nextState)
	{
		int slack = 12 - owner.maxChain;
		// Wait length scales with 12 minus maxChain; for maxChain 7 the timer is randomInt(50).
		timer = GameApplet.randomInt(slack * 10);
		int stand = owner.action.keyActions[0];
		// Only switches to the stand action if it is not already playing.
		if (stand != owner.actionIndex)
			action = stand;
		state = nextState;
	}

	private void chooseExit()
	{
		// Without a hitter it exits past the nearer scroll limit, judged against half the world
		// width; with one it flees to the side away from the hitter.
		if (owner.hitter == null)
			if (owner.x > owner.stage.worldWidth / 2)
			{
				// The target lies 150 units past the scroll limit, so the fighter walks off stage
				// before chooseDirection reaches stateEnd and getState returns -2.
				targetX = owner.stage.scrollMax + 150;
				owner.facing = 1;
			} else
			{
				targetX = owner.stage.scrollMin - 150;
				owner.facing = -1;
			}
		else
		if (owner.x > owner.hitter.x)
		{
			targetX = owner.stage.scrollMax + 150;
			owner.facing = 1;
		} else
		{
			targetX = owner.stage.scrollMin - 150;
			owner.facing = -1;
		}
		targetY = (int) owner.y;
		counter = 0;
		state = stateLeave;
		int stand = owner.action.keyActions[0];
		if (stand != owner.actionIndex)
			action = stand;
	}
}
