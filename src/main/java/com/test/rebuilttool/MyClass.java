/*
 * Entry point that creates the main window on the Swing event dispatch thread through invokeLater.
 */
package com.test.rebuilttool;

import javax.swing.SwingUtilities;

public class MyClass {

    public static boolean debug = false;

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new MainUI();
            }
        });
    }
}
