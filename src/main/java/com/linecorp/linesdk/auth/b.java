/*
 * Builds the Intent that starts LineAuthenticationActivity for a login and turns the Intent it
 * sends back into a LineLoginResult. A null callback Intent gives an INTERNAL_ERROR result instead
 * of an exception.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.auth.internal.LineAuthenticationActivity;
import com.linecorp.linesdk.d;

import java.util.Collections;
import java.util.List;

public class b {

    public static Intent a(final Context context, final a_2 params, final List<String> botPromptOptions) {
        if (!params.e()) {
            com.linecorp.linesdk.a.c.a(context);
        }

        return LineAuthenticationActivity.a(context, params, botPromptOptions);
    }

    /**
     * Shorthand that builds the parameters from the channel id alone and passes an empty bot
     * prompt option list.
     */
    public static Intent a(final Context context, final String channelId) {
        return a(context, new a_2.a_3(channelId).a(), Collections.<String>emptyList());
    }

    public static LineLoginResult a(final Intent callbackIntent) {
        if (callbackIntent == null) {
            return new LineLoginResult(d.INTERNAL_ERROR, new com.linecorp.linesdk.b("Callback intent is null"));
        }
        return LineAuthenticationActivity.a(callbackIntent);
    }
}
