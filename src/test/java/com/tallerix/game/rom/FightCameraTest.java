package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class FightCameraTest {
	@Test
	public void aPushedCameraStopsAtTheScrollLimitsWhenTheActorLimitsAreOff() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.press(KeyEvent.VK_DOWN, 3);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.selectHero(KeyEvent.VK_Z);
		GameDriver.press(KeyEvent.VK_Z);
		Stage stage = GameDriver.waitForScreen(ScriptScene.class, 20000).scene;
		Fighter hero = GameDriver.waitFor("the hero", 5000, () -> stage.findActor("p1"));
		stage.lookupId("scene-set-actor-limit-none");
		stage.lookupId("scene-cam-set-actor-push|p1");
		GameDriver.hold(KeyEvent.VK_LEFT);
		GameDriver.waitFor("the hero near the left edge", 10000, () -> hero.x < stage.followLeftMargin - 20);
		int frame = stage.frameCounter;
		GameDriver.waitFor("the camera to follow", 5000, () -> stage.frameCounter > frame + 3);
		GameDriver.hold(0);
		assertEquals(stage.scrollMin, stage.cameraX, 0);
	}
}
