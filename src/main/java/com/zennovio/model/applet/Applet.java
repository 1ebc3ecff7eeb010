package com.zennovio.model.applet;

/**
 <p>The interface describing an applet.
 The applet is initialized with {@link #init} method
 and finished with {@link #done} method.
 */
public interface Applet {

    /**
     * Both init and done receive the context the applet runs in; done ends the applet's use of it.
     */
    public void init(AppletContext context);

    public void done(AppletContext context);
}
