/*
 * Application subclass that records itself as a static instance when constructed, so getInstance
 * works once the app object exists, and loads the native "stlp" library in onCreate.
 */
package ru.norrivik.engine;

import android.app.Application;

public abstract class GameApplication extends Application {

    private static GameApplication m_inst = null;
    
    public static GameApplication getInstance()
    {
        return m_inst;
    }

    public GameApplication() {
        super();
        m_inst = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        System.loadLibrary("stlp");
    }
}
