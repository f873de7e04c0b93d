package com.tallerix.game.rom;

class MenuOption {
	String label;
	String text;
	String tooltip;
	int value;
	MenuGroup onSelect;
	MenuGroup onCancel;
	int column;
	int row;
	boolean disabled;

	MenuOption(String a, int b, MenuGroup c) {
		label = a;
		text = null;
		value = b;
		onCancel = c;
		disabled = false;
	}

	MenuOption(String a, String b, MenuGroup c) {
		label = a;
		text = b;
		value = 0;
		disabled = false;
		onCancel = c;
	}
}
