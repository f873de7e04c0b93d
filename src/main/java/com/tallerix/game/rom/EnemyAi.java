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
	final int stateReturn = 24;
	final int stateDodge = 25;
	final int stateUseSkill = 30;
	final int stateCast = 31;
	final int stateEnter = 40;
	final int stateLeave = 41;
	final int stateSwitch = 42;
	final int stateFollowUp = 43;
	final int stateEnd = 44;

	int state;
	int action;
	int counter;
	int skillIndex;
	int distance;
	Fighter owner;
	int timer;
	int targetX;
	int targetY;
	boolean pressed;
	boolean released;
	boolean engaged;
	boolean specialUsed;
	int queuedAction;

	public void setDataSource(Fighter f)
	{
		owner = f;
		resume();
	}

	public void start()
	{
		pressed = true;
	}

	public void stop()
	{
		released = true;
		engaged = true;
	}

	public void update()
	{
	}

	public void moveNearActor(String s, int i)
	{
	}

	public void moveRelativeToActor(String s, int i, int j, int k)
	{
	}

	public void moveRelativeTo(int i, int j, int k)
	{
	}

	public void moveTo(int i, int j, int k)
	{
	}

	public boolean isFinished()
	{
		return owner.actionIndex == owner.transition.onStand || owner.dead;
	}

	public void setKeyQueue(String s)
	{
	}

	public void setAction(int i)
	{
		queuedAction = i;
	}

	public void resume()
	{
		state = stateIdle;
		owner.master = null;
		owner.tracking = false;
		engaged = false;
		specialUsed = false;
		pressed = false;
		released = false;
		counter = 0;
		queuedAction = -1;
	}

	// Advances the state machine one step; returns the action to play, -1 for none, -2 once the fighter has left.
	public int getState()
	{
		if (queuedAction != -1)
		{
			int i = queuedAction;
			queuedAction = -1;
			return i;
		}
		if (owner.health <= 0.0F || owner.action.keyActions == null)
			return -1;
		action = -1;

		if (!engaged && !owner.offscreen)
			engaged = true;

		if (owner.downed && !owner.freeMove && owner.kind.aiRetreat)
		{
			state = stateEnter;
			owner.tracking = false;
			owner.freeMove = true;
		} else if (owner.freeMove)
		{
			if (pressed || released)
			{
				if (state == stateLeave || state == stateSwitch)
				{
					state = stateFollowUp;
					counter++;
				}
				released = false;
				pressed = false;
				if (counter > 4)
				{
					owner.hitter = null;
					counter = 0;
					state = stateEnter;
				}
			}
		} else if (owner.attacked)
		{
			counter = 0;
			pressed = false;
			released = false;
		} else
		{
			if (released)
			{
				if ((owner.hitter != owner.master && GameApplet.randomBool()) || owner.master == null)
				{
					owner.master = owner.hitter;
					owner.tracking = true;
					state = stateReturn;
				}
				counter = 0;
				pressed = false;
				released = false;
			} else if (pressed)
			{
				int i = -1;
				if (state == stateWait || state == stateIdle || state == stateRetreat || state == stateAttackPrep)
				{
					i = stateSearch;
					counter++;
				} else if (state == stateSearch)
				{
					i = stateIdle;
					counter++;
				} else if (state == stateAim || state == stateStrike)
				{
					i = stateRetreat;
					counter++;
				} else if (owner.master == null)
				{
					i = stateRetreat;
					counter++;
				} else if (state == stateCharge || state == stateChase || state == stateRecover || state == stateFlee)
				{
					i = stateReturn;
					counter++;
				} else if (state == stateReturn)
				{
					i = stateChase;
					counter++;
				} else
				{
					i = stateRecover;
					counter++;
				}
				if (counter >= 4)
				{
					i = stateIdle;
					counter = 0;
				}
				state = i;
				pressed = false;
				return owner.action.keyActions[0];
			}
			if (owner.master != null && owner.master.health <= 0.0F)
			{
				owner.master = null;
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
				if (owner.actionIndex == owner.transition.onStand && owner.countNearbyEnemies(100) == 0 && owner.kind.onTaunt != -1 && !specialUsed && GameApplet.randomInt(8) == 0)
				{

					action = owner.kind.onTaunt;
					specialUsed = true;
					state = stateUseSkill;
				} else
				{
					state = stateReturn;
				}
			}
		} else if (state == stateRecover)
		{
			findSpot(stateFlee, stateIdle);
		} else if (state == stateFlee)
		{
			chooseDirection(stateReturn, false);
		} else if (state == stateReturn)
			chooseAttack();
		else if (state == stateDodge)
		{
			approachTarget();
		} else if (state == stateUseSkill)
			chooseBestSkill(stateCast, stateChase);
		else if (state == stateCast)
			useSkill();
		else if (state == stateFollowUp)
		{
			findSpot(stateSwitch, stateEnter);
		} else if (state == stateSwitch)
			chooseDirection(stateEnter, true);
		else if (state == stateEnter)
		{
			enterFromSide();
		} else if (state == stateLeave)
			chooseDirection(stateEnd, true);
		else if (state == stateEnd)
			action = -2;
		return action;
	}

	private void clampTarget()
	{
		if (targetX < owner.stage.minCameraX)
			targetX = (int) owner.stage.minCameraX;
		else if (targetX > owner.stage.maxCameraX - 1.0F)
			targetX = (int) owner.stage.maxCameraX - 1;
		if (targetY < 0)
			targetY = 0;
		else if (targetY > owner.stage.floorHeight - 1)
			targetY = owner.stage.floorHeight - 1;
	}

	private Fighter findNearestVisible()
	{
		float f = 99999F;
		Vector vector1 = new Vector();
		for (int i = 0; i < owner.stage.actors.size(); i++)
		{
			Fighter fighter = (Fighter) owner.stage.actors.elementAt(i);
			if (owner.isAttackable(fighter) && owner.canPathAvoiding(fighter, fighter.x, fighter.y) && owner.canGrab(fighter))
			{
				float f1 = owner.distanceTo(fighter);
				if (f1 < f)
				{
					vector1.addElement(fighter);
					f = f1;
				}
			}
		}
		for (int j = 0; j < vector1.size(); j++)
		{
			Fighter fighter1 = (Fighter) vector1.elementAt(j);
			if (owner.distanceTo(fighter1) == f)
				return fighter1;
		}
		vector1.removeAllElements();
		vector1 = null;
		return null;
	}

	private Fighter findNearestReachable()
	{
		float f = 99999F;
		Vector vector1 = new Vector();
		for (int i = 0; i < owner.stage.actors.size(); i++)
		{
			Fighter fighter = (Fighter) owner.stage.actors.elementAt(i);
			if (owner.isAttackable(fighter) && owner.canPathAvoiding(fighter, fighter.x, fighter.y))
			{
				float f1 = owner.distanceTo(fighter);
				if (f1 < f)
				{
					vector1.addElement(fighter);
					f = f1;
				}
			}
		}
		for (int j = 0; j < vector1.size(); j++)
		{
			Fighter fighter1 = (Fighter) vector1.elementAt(j);
			if (owner.distanceTo(fighter1) == f)
				return fighter1;
		}
		vector1.removeAllElements();
		vector1 = null;
		return null;
	}

	private Fighter findNearest()
	{
		float f = 99999F;
		Vector vector1 = new Vector();
		for (int i = 0; i < owner.stage.actors.size(); i++)
		{
			Fighter fighter = (Fighter) owner.stage.actors.elementAt(i);
			if (owner.isAttackable(fighter))
			{
				float f1 = owner.distanceTo(fighter);
				if (f1 < f)
				{
					vector1.addElement(fighter);
					f = f1;
				}
			}
		}
		for (int j = 0; j < vector1.size(); j++)
		{
			Fighter fighter1 = (Fighter) vector1.elementAt(j);
			if (owner.distanceTo(fighter1) == f)
				return fighter1;
		}
		vector1.removeAllElements();
		vector1 = null;
		return null;
	}

	private void chooseTarget()
	{
		owner.master = findNearestVisible();
		if (owner.master == null)
			owner.master = findNearestReachable();
		if (owner.master == null || Math.abs(owner.x - owner.master.x) <= 5F)
		{
			owner.master = GameApplet.randomBool() ? owner.findLeastGuardedAlly() : findNearest();
			if (owner.master == null)
			{
				if (owner.linkedEnemy == null)
					state = stateIdle;
				else if (GameApplet.distance(owner.linkedEnemy.x, owner.linkedEnemy.y, owner.x, owner.y) <= 90F)
				{
					state = stateIdle;
				} else
				{
					if (!owner.canMoveTo(owner.x, owner.y))
					{
						float af[] = GameApplet.movePoint(owner.linkedEnemy.x, owner.linkedEnemy.y, owner.x, owner.y, 90F);
						targetX = (int) af[0];
						targetY = (int) af[1];
						state = stateStrike;
					} else
					{
						float af1[] = GameApplet.movePoint(owner.x, owner.y, owner.linkedEnemy.x, owner.linkedEnemy.y, 5F);
						if (!owner.canMoveTo(af1[0], af1[1]))
						{
							state = stateRetreat;
						} else
						{
							float af2[] = GameApplet.movePoint(owner.linkedEnemy.x, owner.linkedEnemy.y, owner.x, owner.y, 90F);
							targetX = (int) af2[0];
							targetY = (int) af2[1];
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
				int i = owner.compareDirection(owner.master);
				int k = 0;
				int l;
				if (owner.kind.aiGoBehind)
				{
					l = owner.compareLane(owner.master);
					if (l == 1)
					{
						if (owner.stage.maxCameraX - owner.master.x - 150F < owner.kind.solidSize[0])
							l *= -1;
					} else
					if (owner.master.x - owner.stage.minCameraX - 150F < owner.kind.solidSize[0])
						l *= -1;
				} else
				{
					l = -i;
				}
				int i1 = owner.maxChain;
				do
				{
					if (i == l)
					{
						if (l == 1)
						{
							targetX = (int) owner.master.x + owner.kind.solidSize[0] + GameApplet.randomInt(150);
							if (owner.y > owner.master.y)
								targetY = (int) owner.master.y + owner.kind.solidSize[1] + GameApplet.randomInt(owner.stage.floorHeight - (int) owner.master.y);
							else
								targetY = (int) owner.master.y - owner.kind.solidSize[1] - GameApplet.randomInt((int) owner.master.y);
						} else
						{
							targetX = (int) owner.master.x - owner.kind.solidSize[0] - GameApplet.randomInt(150);
							if (owner.y > owner.master.y)
								targetY = (int) owner.master.y + owner.kind.solidSize[1] + GameApplet.randomInt(owner.stage.floorHeight - (int) owner.master.y);
							else
								targetY = (int) owner.master.y - owner.kind.solidSize[1] - GameApplet.randomInt((int) owner.master.y);
						}
					} else
					if (l == 1)
					{
						targetX = (int) owner.master.x + owner.kind.solidSize[0] + GameApplet.randomInt(150);
						targetY = GameApplet.randomInt(owner.stage.floorHeight);
					} else
					{
						targetX = (int) owner.master.x - owner.kind.solidSize[0] - GameApplet.randomInt(150);
						targetY = GameApplet.randomInt(owner.stage.floorHeight);
					}
					clampTarget();
					if (owner.canPathAvoiding(owner.master, targetX, targetY) && GameApplet.distance(owner.x, owner.y, targetX, targetY) > 20F)
					{
						state = stateAim;
						return;
					}
				} while (i1-- > 0);
				state = stateRetreat;
			}
		} else
		{
			state = stateChase;
			owner.tracking = true;
		}
	}

	// Tries random nearby points first, then a full circle of short steps; falls back to state j.
	private void findSpot(int i, int j)
	{
		int l = owner.maxChain;
		do
		{
			float af[] = GameApplet.pointAtAngle(GameApplet.randomInt(23) * 15, owner.x, owner.y, 20 + GameApplet.randomInt(150));
			targetX = (int) af[0];
			targetY = (int) af[1];
			if ((owner.facing != 1 || !(targetX < owner.x)) && (owner.facing != -1 || !(targetX > owner.x)))
			{
				clampTarget();
				if (owner.canPathTo(targetX, targetY))
				{
					state = i;
					return;
				}
			}
		} while (l-- > 0);
		int k = 0;
		do
		{
			float af1[] = GameApplet.pointAtAngle(k, owner.x, owner.y, 20F);
			targetX = (int) af1[0];
			targetY = (int) af1[1];
			clampTarget();
			if (owner.canPathTo(targetX, targetY))
			{
				state = i;
				return;
			}
			k += 15;
		} while (k <= 360);
		state = j;
	}

	private void chooseAttack()
	{
		if (owner.master == null)
		{
			state = stateSearch;
			return;
		}
		if (Math.abs(owner.x - owner.master.x) <= 5F)
		{
			state = stateSearch;
			return;
		}
		skillIndex = -1;
		int i = owner.countNearbyEnemies(50);
		if (owner.hasEnoughResourcesFor(17) && (GameApplet.randomInt(6) == 0 || owner.downed) && (owner.master.action.actionType == 2 || i >= 3))
			skillIndex = 17;
		else
		if (owner.hasEnoughResourcesFor(15) && GameApplet.randomInt(5) == 0 && (owner.master.action.actionType == 2 || i >= 2 || owner.downed))
			skillIndex = 15;
		else
		if (owner.hasEnoughResourcesFor(16) && GameApplet.randomInt(4) == 0 && (owner.master.action.actionType == 2 || i == 1))
			skillIndex = 16;
		else
		if (owner.hasEnoughResourcesFor(14) && GameApplet.randomInt(3) == 0 && owner.master.action.actionType == 1)
			skillIndex = 14;
		else
		if (owner.hasEnoughResourcesFor(13))
			skillIndex = 13;
		else
		{
			state = stateChase;
			return;
		}
		if (owner.hasEnoughResources(owner.action.keyActions[skillIndex], owner.master) && GameApplet.randomBool() && engaged)
		{
			state = stateCast;
			return;
		}
		distance = owner.getCounterLevel(owner.action.keyActions[skillIndex]);
		if (distance < 0)
		{
			state = stateChase;
			return;
		}
		distance = (int) ((double) distance * 0.75D) + GameApplet.randomInt((int) ((double) distance * 0.25D));
		targetX = (int) owner.master.x + distance * owner.compareDirection(owner.master);
		if (targetX < owner.stage.minCameraX)
			targetX = (int) owner.master.x + distance;
		else
		if (targetX > owner.stage.maxCameraX)
			targetX = (int) owner.master.x - distance;
		state = stateDodge;
	}

	private void approachTarget()
	{
		if (owner.hasEnoughResources(owner.action.keyActions[skillIndex], owner.master) && engaged)
		{
			state = stateCast;
			return;
		}
		boolean flag = owner.canGrab(owner.master);
		if (!flag)
			targetY = (int) owner.master.y - owner.master.kind.solidSize[1] / 2 + GameApplet.randomInt(owner.master.kind.solidSize[1]);
		else
			targetY = (int) owner.y;
		clampTarget();
		if (!owner.canPathAvoiding(owner.master, targetX, targetY))
			state = stateRecover;
		else
			chooseDirection(stateCast, flag ? GameApplet.randomBool() : false);
	}

	private void chooseBestSkill(int i, int j)
	{
		int l = -1;
		int i1 = 0;
		for (int j1 = 13; j1 <= 17; j1++)
			if (owner.hasEnoughResourcesFor(j1))
			{
				int k1 = owner.countTargetsFor(j1);
				if (k1 == 0)
					continue;
				if (k1 > i1 || (k1 == i1 && (GameApplet.randomInt(j1) == 0 || owner.downed)))
				{
					i1 = k1;
					l = j1;
				}
			}

		if (i1 == 0)
		{
			state = j;
		} else
		{
			skillIndex = l;
			counter = 0;
			state = i;
		}
	}

	private void useSkill()
	{
		boolean flag = false;
		int k = owner.maxChain;
		int i = 12 - k;
		if (i == 0)
			flag = true;
		else
		{
			int j = GameApplet.randomInt(i);
			if (j == 0)
				flag = true;
		}
		if (flag)
		{
			state = stateUseSkill;
			counter = 0;
			action = owner.action.keyActions[skillIndex];
		}
	}

	// Picks the walk action toward the target point; switches to state i once it is reached.
	private void chooseDirection(int i, boolean flag)
	{
		int j = targetX;
		int k = targetY;
		int l = (int) owner.x;
		int i1 = (int) owner.y;
		if (Math.abs(j - l) <= 10)
			j = l;
		if (Math.abs(k - i1) <= 5)
			k = i1;
		int j1 = -1;
		if (l > j && i1 > k)
			j1 = 8;
		else
		if (l > j && i1 < k)
			j1 = 6;
		else
		if (l < j && i1 > k)
			j1 = 2;
		else
		if (l < j && i1 < k)
			j1 = 4;
		else
		if (l > j)
			j1 = flag ? 12 : 7;
		else
		if (l < j)
			j1 = flag ? 11 : 3;
		else
		if (i1 > k)
			j1 = flag && GameApplet.randomBool() ? 9 : 1;
		else
		if (i1 < k)
			j1 = flag && GameApplet.randomBool() ? 10 : 5;
		else
			state = i;
		if (j1 != -1)
			action = owner.action.keyActions[j1];
	}

	private void chooseMove(int i)
	{
		int j = owner.maxChain;
		int k = 12 - j;
		timer = GameApplet.randomInt(k * 10);
		int l = owner.action.keyActions[0];
		if (l != owner.actionIndex)
			action = l;
		state = i;
	}

	private void enterFromSide()
	{
		if (owner.hitter == null)
			if (owner.x > owner.stage.worldWidth / 2)
			{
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
		int i = owner.action.keyActions[0];
		if (i != owner.actionIndex)
			action = i;
	}
}
