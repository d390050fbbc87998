package com.movaya;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside try-and-buy purchase wrapper, which can't be had here. It always
 * answers unpaid: the wrapped game is never started, and a notice says so.
 */
public abstract class M123456 extends MIDlet
{
    protected M123456()
    {
        constructor_123456();
    }

    public abstract void constructor_123456();

    public abstract void startApp_123456();

    /**
     * A bought copy would go on to startApp_123456(); this copy is not bought.
     */
    public void tryNBuy_123456()
    {
        Form notice = new Form(null);
        notice.append("This game is not bought.");
        Display.getDisplay(this).setCurrent(notice);
    }
}
