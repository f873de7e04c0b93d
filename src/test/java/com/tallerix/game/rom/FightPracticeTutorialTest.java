/*
 * Runs practice until a new orc replaces the beaten one, and checks that a camera pushed by the
 * hero stops at the scroll minimum. Then it plays the tutorial through its lessons to the end,
 * which returns to the main menu.
 */
package com.tallerix.game.rom;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

public class FightPracticeTutorialTest {
	@Test
	public void practiceSendsANewFoeForEachBeatenOneAndTheTutorialEndsInTheMenu() throws Exception {
		GameDriver.toMainMenu();
		GameDriver.press(KeyEvent.VK_DOWN, 3);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.selectHero(KeyEvent.VK_Z);
		assertEquals(5, GameState.gameMode);
		GameDriver.press(KeyEvent.VK_Z);
		ScriptScene practice = GameDriver.waitForScreen(ScriptScene.class, 20000);
		Fighter orc = GameDriver.waitFor("the orc", 5000, () -> practice.scene.findActor("e1"));
		GameDriver.fight(20000);
		// The new foe must be a different object under the same id, and the scene must still be
		// the same practice scene.
		GameDriver.waitFor("the next orc", 10000, () -> practice.scene.findActor("e1") != orc && practice.scene.findActor("e1") != null);
		assertSame(practice, GameDriver.waitForScreen(ScriptScene.class, 100));
		// a camera pushed by the hero with the actor limits off stops at the scroll limits
		Stage stage = practice.scene;
		Fighter hero = stage.findActor("p1");
		// Turning the actor limits off lets the hero walk past the follow margin, so only the
		// scroll limit can stop the camera.
		stage.handleCommand("scene-set-actor-limit-none");
		stage.handleCommand("scene-cam-set-actor-push|p1");
		GameDriver.hold(KeyEvent.VK_LEFT);
		GameDriver.waitFor("the hero near the left edge", 10000, () -> hero.x < stage.followLeftMargin - 20);
		int frame = stage.frameCounter;
		// A few more frames give the camera time to catch up before the key is released.
		GameDriver.waitFor("the camera to follow", 5000, () -> stage.frameCounter > frame + 3);
		GameDriver.hold(0);
		assertEquals(stage.scrollMin, stage.cameraX, 0);
		GameDriver.quitToMenu();

		// Down four times from the top reaches Tutorial, the fifth main menu item.
		GameDriver.press(KeyEvent.VK_DOWN, 4);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.selectHero(KeyEvent.VK_Z);
		assertEquals(6, GameState.gameMode);
		GameDriver.press(KeyEvent.VK_Z);
		ScriptScene tutorial = GameDriver.waitForScreen(ScriptScene.class, 20000);
		GameDriver.waitFor("the lesson", 5000, () -> !tutorial.scene.areAllDialogsDone());
		// Each poll presses Z to page through the lesson until the orc appears.
		GameDriver.waitFor("the lesson read", 20000, () -> {
			GameDriver.press(KeyEvent.VK_Z);
			return tutorial.scene.findActor("e1");
		});
		GameDriver.fight(20000);
		GameDriver.waitForScreen(MainMenu.class, 20000);
	}
}
