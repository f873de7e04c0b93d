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
		GameDriver.waitFor("the next orc", 10000, () -> practice.scene.findActor("e1") != orc && practice.scene.findActor("e1") != null);
		assertSame(practice, GameDriver.waitForScreen(ScriptScene.class, 100));
		GameDriver.quitToMenu();

		GameDriver.press(KeyEvent.VK_DOWN, 4);
		GameDriver.press(KeyEvent.VK_Z);
		GameDriver.selectHero(KeyEvent.VK_Z);
		assertEquals(6, GameState.gameMode);
		GameDriver.press(KeyEvent.VK_Z);
		ScriptScene tutorial = GameDriver.waitForScreen(ScriptScene.class, 20000);
		GameDriver.waitFor("the lesson", 5000, () -> !tutorial.scene.areAllDialogsDone());
		GameDriver.waitFor("the lesson read", 20000, () -> {
			GameDriver.press(KeyEvent.VK_Z);
			return tutorial.scene.findActor("e1");
		});
		GameDriver.fight(20000);
		GameDriver.waitForScreen(MainMenu.class, 20000);
	}
}
