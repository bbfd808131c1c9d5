package com.linecorp.linesdk.auth;

/**
 * Stand-in for the LINE SDK's login parameters: the channel id.
 */
public class a_2 {
    public final String channelId;

    a_2(String channelId) {
        this.channelId = channelId;
    }

    /** Whether preparation before the login is to be skipped: it never is. */
    public boolean e() {
        return false;
    }

    public static class a_3 {
        private final String mChannelId;

        public a_3(String channelId) {
            mChannelId = channelId;
        }

        public a_2 a() {
            return new a_2(mChannelId);
        }
    }
}
