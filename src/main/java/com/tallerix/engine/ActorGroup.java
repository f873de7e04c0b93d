/*
 * Holds actors without duplicates, finds one by name, and reports done only when every actor is
 * done (true when empty). Each update call advances all actors, removes those that report stopped,
 * and paints the rest onto the shared back buffer.
 */
package com.tallerix.engine;

import java.util.Vector;

public class ActorGroup {
    private Vector actors = new Vector();

    public void add(Actor a) {
        if (!actors.contains(a))
            actors.addElement(a);
    }

    public void clear() {
        actors.removeAllElements();
    }

    public Actor find(String name) {
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a.name != null && a.name.equals(name))
                return a;
        }
        return null;
    }

    public boolean isDone() {
        for (int i = 0; i < actors.size(); i++)
            if (!((Actor) actors.elementAt(i)).isDone())
                return false;
        return true;
    }

    // steps every actor, drops the stopped ones, then draws the rest by layer
    public void update() {
        // Loops over a copy, so removing a stopped actor from the live list does not shift the
        // indices still to visit.
        Vector list = (Vector) actors.clone();
        for (int i = 0; i < list.size(); i++) {
            Actor a = (Actor) list.elementAt(i);
            a.update();
            if (a.isStopped())
                actors.removeElement(a);
        }
        list = (Vector) actors.clone();
        // Insertion sort by z on a fresh copy; it is stable, so z values 2, 0, 2 draw as 0, 2, 2
        // with the two 2s in their original order.
        for (int i = 1; i < list.size(); i++)
            for (int j = i; j > 0 && ((Actor) list.elementAt(j - 1)).z > ((Actor) list.elementAt(j)).z; j--) {
                Object t = list.elementAt(j);
                list.setElementAt(list.elementAt(j - 1), j);
                list.setElementAt(t, j - 1);
            }
        for (int i = 0; i < list.size(); i++)
            ((Actor) list.elementAt(i)).draw(GameApplet.backBuffer);
    }
}
