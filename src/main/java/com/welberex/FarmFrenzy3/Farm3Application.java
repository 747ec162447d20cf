/*
 * Loads the OpenAL native library and then the game's own native library when the application
 * starts.
 */
package com.welberex.FarmFrenzy3;

import ru.norrivik.engine.GameApplication;

public class Farm3Application extends GameApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    
        System.loadLibrary("openal");
        System.loadLibrary("Farm3");
    }
}
