/*
 * Builds a modal AWT dialog holding a label and a single button. Both the button and the window's
 * close control dispose of the dialog, which ends the modal wait.
 */
package com.tallerix.engine;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MessageBox {
    // shows a modal message with an OK button
    public static void show(Frame owner, String title, String message) {
        final Dialog d = new Dialog(owner, title, true);
        d.setLayout(new FlowLayout());
        d.add(new Label(message));
        Button ok = new Button("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        d.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                d.dispose();
            }
        });
        d.add(ok);
        d.pack();
        d.setLocationRelativeTo(owner);
        // The call blocks here because the dialog is modal, and show returns only after one of the
        // two listeners disposes of it.
        d.setVisible(true);
    }
}
