package com.linecorp.linesdk.auth.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.auth.a_2;
import com.linecorp.linesdk.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LINE SDK's login screen. No network: the intent it is started with names the
 * channel, and the sign-in app's answer carries a LineLoginResult under EXTRA_RESULT; an answer
 * without one is a cancel.
 */
public class LineAuthenticationActivity extends Activity {
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_RESULT = "loginResult";

    public static Intent a(Context context, a_2 params, List<String> botPromptOptions) {
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(EXTRA_CHANNEL_ID, params.channelId)
                .putStringArrayListExtra("botPrompt", new ArrayList<>(botPromptOptions));
    }

    public static LineLoginResult a(Intent callbackIntent) {
        LineLoginResult result = callbackIntent.getParcelableExtra(EXTRA_RESULT);
        return result != null ? result : LineLoginResult.a;
    }
}
