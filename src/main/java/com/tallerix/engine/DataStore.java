/*
 * Loads named objects from the applet into a map in three ways: on a background thread, all at
 * once through flush, or one at a time on demand in get. enqueue puts each name's dependencies
 * ahead of it. A trailing asterisk is dropped for the map key, but the full name is what gets
 * loaded. requested and loaded feed the progress figure.
 */
package com.tallerix.engine;

import java.util.HashMap;
import java.util.Vector;

// loads named resources (with their dependencies) through GameApplet.getObject and keeps them by name
public class DataStore implements Runnable {
    private HashMap store = new HashMap();
    private Vector queue = new Vector();
    private Vector queued = new Vector();
    private int requested;
    private int loaded;
    private Thread loader;

    private static String keyOf(String name) {
        return name.endsWith("*") ? name.substring(0, name.length() - 1) : name;
    }

    // queues a comma list of names, dependencies first
    public synchronized void enqueue(String list) {
        if (list == null) return;
        if (queue.isEmpty()) {
            // The counters restart only after the previous batch has drained, so progress covers
            // just the new batch.
            requested = 0;
            loaded = 0;
        }
        add(GameApplet.splitList(list));
    }

    private void add(String[] names) {
        for (int i = 0; i < names.length; i++) {
            String key = keyOf(names[i]);
            if (store.containsKey(key) || queued.contains(key)) continue;
            // The key is marked before recursing, so a cycle of dependencies cannot recurse
            // forever. Dependencies are appended before the name itself, so they load first.
            // Example: "c*" needs "b,custom.x" and "b" needs "a", which gives the order a, b,
            // custom.x, c*.
            queued.addElement(key);
            String deps = GameApplet.instance.getDependencies(names[i]);
            if (deps != null) add(GameApplet.splitList(deps));
            queue.addElement(names[i]);
            requested++;
        }
    }

    // starts loading the queue in the background
    public synchronized void startLoading() {
        // Only one loader runs at a time. loadNext clears the field when the queue empties, so a
        // later call starts a new thread.
        if (loader != null) return;
        loader = new Thread(this);
        loader.start();
    }

    public void run() {
        while (loadNext()) ;
    }

    private synchronized boolean loadNext() {
        if (queue.isEmpty()) {
            loader = null;
            return false;
        }
        String name = (String) queue.elementAt(0);
        // An entry already fetched on demand by get is not loaded again, but it still counts
        // toward loaded.
        if (!store.containsKey(keyOf(name))) load(name);
        queue.removeElementAt(0);
        queued.removeElement(keyOf(name));
        loaded++;
        return true;
    }

    private void load(String name) {
        store.put(keyOf(name), GameApplet.instance.getObject(name));
    }

    // loads the rest of the queue now
    public synchronized void flush() {
        while (!queue.isEmpty())
            loadNext();
    }

    public boolean isReady() {
        return queue.isEmpty();
    }

    public float getProgress() {
        // An empty batch reports 1.0; 2 of 5 loaded gives 0.4.
        return requested == 0 ? 1.0f : (float) loaded / requested;
    }

    public synchronized Object get(String key) {
        // The check uses containsKey rather than a null test, so a stored null result is not
        // fetched again.
        if (!store.containsKey(key)) {
            GameApplet.logStatus("DataStore: loading " + key + " on demand");
            load(key);
        }
        return store.get(key);
    }
}
