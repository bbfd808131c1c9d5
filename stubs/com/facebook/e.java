package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's callback manager: it hands each activity result on to the
 * handler registered for its request code. No network.
 */
public interface e {

    /** Hands an activity result on; false when no handler takes its request code. */
    boolean a(int requestCode, int resultCode, Intent data);

    interface Handler {
        boolean handle(int resultCode, Intent data);
    }

    class a_2 {
        public static e a() {
            return new Manager();
        }
    }

    class Manager implements e {
        private final Map<Integer, Handler> mHandlers = new HashMap<>();

        public void register(int requestCode, Handler handler) {
            mHandlers.put(requestCode, handler);
        }

        @Override
        public boolean a(int requestCode, int resultCode, Intent data) {
            Handler handler = mHandlers.get(requestCode);
            return handler != null && handler.handle(resultCode, data);
        }
    }
}
