/*
 * Checks DataStore against an applet stub that records each getObject call and declares
 * dependencies. It covers background loading order, progress, the asterisk key, and refilling the
 * queue with flush.
 */
package com.tallerix.engine;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class DataStoreTest {
    private final Vector loads = new Vector();

    private GameApplet app = new GameApplet() {
        public Object getObject(String name) {
            loads.addElement(name);
            // Names starting with "custom." load as null, which shows that a stored null is not
            // fetched again.
            return name.startsWith("custom.") ? null : "obj:" + name;
        }

        public String getDependencies(String name) {
            // Dependencies are looked up by the full name, so only the starred "c*" has any.
            if (name.equals("b")) return "a";
            if (name.equals("c*")) return "b,custom.x";
            return null;
        }
    };

    @After
    public void tearDown() {
        app.dispose();
    }

    @Test
    public void loadsListWithDependenciesInBackground() throws Exception {
        DataStore store = new DataStore();
        store.enqueue("c*,d,a");
        assertFalse(store.isReady());
        assertEquals(0f, store.getProgress(), 0f);
        store.startLoading();
        for (int i = 0; i < 500 && !store.isReady(); i++)
            Thread.sleep(10);
        assertTrue(store.isReady());
        assertEquals(1f, store.getProgress(), 0f);
        // Dependencies come before their dependents, and the repeated "a" is loaded once.
        assertEquals("[a, b, custom.x, c*, d]", loads.toString());
        assertEquals("obj:c*", store.get("c"));
        assertNull(store.get("custom.x"));

        store.enqueue("d,e");
        store.flush();
        assertTrue(store.isReady());
        assertEquals("obj:e", store.get("e"));
        // Six loads in all: only "e" was new, "d" was already stored, and get reloaded neither "c"
        // nor "custom.x".
        assertEquals(6, loads.size());
    }
}
