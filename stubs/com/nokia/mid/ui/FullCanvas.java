/*
 * Stand-in for the Nokia UI API's FullCanvas, which a Nokia device supplies
 * and no registry serves: a Canvas in full-screen mode, so that the soft
 * keys and select reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
    /**
     * Constructor
     */
    protected FullCanvas()
    {
        setFullScreenMode(true);
    }
}
