/*
 * Holds a label and three integers (threshold, value and kind), set in the constructor.
 */
package com.tallerix.game.rom;

class ComboBonus {
	String label;
	int threshold;
	int value;
	int kind;

	ComboBonus(String label, int threshold, int value, int kind) {
		this.label = label;
		this.threshold = threshold;
		this.value = value;
		this.kind = kind;
	}
}
