/*
 * Stand-in for the Parse push client, whose server cannot be had. It keeps the channels that the
 * app subscribes to in this process.
 */
package com.parse;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class ParsePush {
    private static final Set<String> sChannels = Collections.synchronizedSet(new TreeSet<String>());

    private ParsePush() {
    }

    public static void subscribeInBackground(String channel) {
        sChannels.add(channel);
    }
}
