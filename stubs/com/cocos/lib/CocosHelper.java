package com.cocos.lib;

/**
 * Stand-in for the Cocos engine's helper. There is no separate game thread here, so a runnable
 * meant for it runs at once on the calling thread.
 */
public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        // So the runnable has finished before this returns, where the engine only queues it for
        // its game thread.
        runnable.run();
    }
}
