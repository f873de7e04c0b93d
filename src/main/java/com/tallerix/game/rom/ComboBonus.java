package com.tallerix.game.rom;

class ComboBonus {
	String label;
	int threshold;
	int value;
	int kind;

	ComboBonus(String a, int b, int c, int d) {
		label = a;
		threshold = b;
		value = c;
		kind = d;
	}
}
