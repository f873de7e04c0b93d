package com.tallerix.game.rom;

interface GameScreen {

    int getState();

    void update();

    void setDataSource(Fighter fighter);

    void start();

    void stop();

    void resume();

    void setIndex(int index);

    void setTitle(String title);

    void placeAt(int x, int y, int mode);

    void drawAt(int x, int y, int style);

    void drawText(String text, int offsetX, int offsetY, int align);

    void showMessage(String text, int duration);

    boolean isFinished();

}
