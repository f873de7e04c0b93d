/*
 * Drives a computer-controlled Fighter: each getState call returns -1 or an entry of
 * owner.action.keyActions as the key to hold. getState runs a state machine with an idle wait, a
 * target pick and steering toward that target. The target is either away from owner.hitter or a
 * random clear spot, and after a start() request chooseTarget picks a nearby reachable point
 * instead. start() and stop() only set flags that the next getState consumes, and setDataSource
 * must be called first because the state methods read owner.
 */
package com.tallerix.game.rom;

import com.tallerix.engine.GameApplet;
import com.tallerix.engine.Rect;

class ActorAi implements GameScreen {
    final int stateWander=10;
    final int stateWait=11,stateChoose=12,stateMove=13,stateFlee=14,stateTurn=15;
    final int minGap=3; //vertical tolerance when steering
    final int nearbySpread=80; //random extra distance when choosing a nearby target
    final int wanderRange=50; //base distance for new targets
    final int idleDelay=30; //base delay before leaving the idle state
    final int fleeSpread=150; //random extra distance when running from a hitter
    /**
     * heading is the value getState returns; targetX and targetY are world coordinates that
     * clampTarget keeps inside the stage.
     */
    Fighter owner; int heading,state,timer,targetX,targetY;
    boolean recheckPending,turned,fleeing;
    public void setDataSource(Fighter source) {
        owner=source; resume();
    }
    public void setAction(int action) {}
    public void moveTo(int facing,int x,int y) {}
    public void moveRelativeTo(int facing,int dx,int dy) {}
    public void moveRelativeToActor(String actorName,int facing,int x,int y) {}
    public void moveNearActor(String actorName,int distance) {}
    public void update() {}
    public void setKeyQueue(String keys) {}
    public void start() {recheckPending=true;}
    public void stop() {fleeing=true;}
    public boolean isFinished() {return true;}
    public void resume() {state=stateWander; recheckPending=false; fleeing=turned=false;}
    /**
     * Bounds x just inside minCameraX..maxCameraX and y to 1..floorHeight-2; e.g. a targetY of -5
     * becomes 1.
     */
    private void clampTarget() {
        //keep the target inside the stage
        if(targetX<owner.stage.minCameraX) targetX=(int)owner.stage.minCameraX+1;
        else if(targetX>owner.stage.maxCameraX) targetX=(int)owner.stage.maxCameraX-1;
        if(targetY<0) targetY=1; else if(targetY>owner.stage.floorHeight-1)
            targetY=owner.stage.floorHeight-2;
    }
    /**
     * Returns false when the owner's solidBox, projected to (x,y) with its current facing, would
     * overlap the bodyBox of another solid, active actor. Actors the owner already overlaps are
     * ignored so they can't pin it in place, and an owner with bodyType -1 or phase 0 is never
     * blocked.
     */
    boolean isPathClear(float x,float y) {
        if(owner.action.bodyType==-1 || owner.phase==0) return true;
        if(y<0 || y>owner.stage.floorHeight) return false;
        Rect moveRect; Fighter nextActor;
        moveRect=owner.kind.solidBox.projectRect(owner.facing,x,y);
        for(int i=0;i<owner.stage.actors.size();i++) {
            nextActor=(Fighter)owner.stage.actors.elementAt(i);
            if(nextActor==owner || nextActor.action.bodyType==-1 || nextActor.phase==0 ||
               nextActor.kind.isWalkthru==true) continue;
            if(owner.bodyBox.intersects(nextActor.bodyBox)) continue;
            if(moveRect.intersects(nextActor.bodyBox)==true) return false;
        }
        return true;
    }
    private void pickRandomTarget() {
        // Aims along the hitter-to-owner direction for 50 plus randomInt(150) pixels, then steers
        // there via stateTurn; hitter is cleared so the next pick wanders normally.
        if(owner.hitter!=null) { //move away from whoever hit last
            float[] newAngle=GameApplet.angleBetween
                (owner.hitter.x,owner.hitter.y,owner.x,owner.y);
            int newRange=wanderRange+GameApplet.randomInt(fleeSpread);
            targetX=(int)owner.x+(int)(newAngle[0]*newRange);
            targetY=(int)owner.y+(int)(newAngle[1]*newRange);
            clampTarget();
            owner.hitter=null; state=stateTurn;
        }
        else {
            // retryCount runs from 3 down to 0, so four random world points are tried; if none is
            // clear the idle cycle restarts.
            for(int retry=3,retryCount=retry;retryCount>=0;retryCount--) {
                targetX=GameApplet.randomInt(owner.stage.worldWidth-1);
                targetY=GameApplet.randomInt(owner.stage.floorHeight-1);
                if(isPathClear(targetX,targetY)==true) {state=stateTurn; return;}
            }
            state=stateWander;
        }
    }
    private void chooseTarget(int forNextState,int onFailState) {
        float[] targetXyz;
        // Makes four tries at a random multiple of 15 degrees and 50 plus randomInt(80) pixels.
        // The empty branches skip targets behind the current facing, so only targets ahead or
        // level in x are clamped and path-tested.
        for(int retry=3,retryCount=retry;retryCount>=0;retryCount--) {
            targetXyz=GameApplet.pointAtAngle(
                GameApplet.randomInt(23)*15,
                owner.x,owner.y,wanderRange+GameApplet.randomInt(nearbySpread));
            targetX=(int)targetXyz[0]; targetY=(int)targetXyz[1];
            if(owner.facing==1 && targetX<owner.x) ;
            else if(owner.facing==-1 && targetX>owner.x) ;
            else {
                clampTarget();
                if(owner.canPathTo(targetX,targetY)==true) {state=forNextState; return;}
            }
        }
        // Fallback sweep of 24 angles at exactly wanderRange, this time also accepting targets
        // behind the owner.
        for(int angle=0;angle<360;angle+=15) {
            targetXyz=GameApplet.pointAtAngle(
                angle,owner.x,owner.y,wanderRange);
            targetX=(int)targetXyz[0];
            targetY=(int)targetXyz[1];
            clampTarget();
            if(owner.canPathTo(targetX,targetY)==true) {state=forNextState; return;}
        }
        heading=owner.action.keyActions[0]; state=onFailState;
    }
    private void setIdleTimer(int newState) {
        // Idle length in getState calls: 30 plus randomInt(90).
        timer=idleDelay+GameApplet.randomInt(idleDelay*3);
        heading=owner.action.keyActions[0]; //neutral
        state=newState;
    }
    private void steerToward(int onArriveState) {
        int nowX,nowY,x1=targetX,y1=targetY;
        nowX=(int)owner.x; nowY=(int)owner.y;
        // Snapping near coordinates lets the cases below settle on a straight direction or arrival
        // instead of jittering. Example: owner at (100,50), target (200,52): dy 2 is within
        // minGap, so y1 becomes 50 and dir is 3, or 11 once turned is set.
        if(Math.abs(x1-nowX)<=9) x1=nowX; //close enough horizontally
        if(Math.abs(y1-nowY)<=minGap) y1=nowY; //close enough vertically
        int dir=-1;
        if(nowX>x1 && nowY>y1) dir=8;
        else if(nowX>x1 && nowY<y1) dir=6;
        else if(nowX<x1 && nowY>y1) dir=2;
        else if(nowX<x1 && nowY<y1) dir=4;
        else if(nowX>x1) dir=(turned==true) ? 12 : 7;
        else if(nowX<x1) dir=(turned==true) ? 11 : 3;
        else if(nowY>y1) dir=1;
        else if(nowY<y1) dir=5;
        else state=onArriveState; //already there
        // On arrival dir stays -1, so heading keeps the -1 set in getState and no key is held on
        // that call.
        if(dir!=-1) heading=owner.action.keyActions[dir];
    }
    public int getState() {
        if(owner.action.keyActions==null) return -1;
        heading=-1; //disable changing direction
        // A stop() request overrides a pending start(): it jumps straight to target picking and
        // sets turned, which switches horizontal steering to keyActions 11 and 12.
        if(fleeing==true) {
            state=stateFlee; fleeing=false; recheckPending=false; turned=true;
        }
        else if(recheckPending==true) {
            heading=owner.action.keyActions[0];
            if(state!=stateChoose) state=stateChoose;
            else state=stateWander;
            recheckPending=false; turned=false;
        }
        if(state==stateWander) setIdleTimer(stateWait);
        else if(state==stateWait) {
            // The post-decrement means a timer of 30 ends the wait on the 31st call.
            if(timer--<=0) state=stateFlee;
        }
        else if(state==stateChoose) chooseTarget(stateMove,stateWander);
        else if(state==stateTurn) steerToward(stateWander);
        else if(state==stateMove) steerToward(stateFlee);
        else if(state==stateFlee) pickRandomTarget();
        return heading;
    }
}
