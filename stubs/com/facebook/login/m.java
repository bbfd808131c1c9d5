package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.a_2;
import com.facebook.e;
import com.facebook.g;
import com.facebook.i;
import com.facebook.w;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login manager. No network: login starts the sign-in app for a
 * result, and the answer that comes back through the callback manager becomes the callback's
 * success (EXTRA_TOKEN, EXTRA_NAME), cancel, or error (EXTRA_ERROR).
 */
public class m {
    public static final int REQUEST_CODE = 0xface;
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ERROR = "error";

    private static final m sInstance = new m();

    public static m a() {
        return sInstance;
    }

    /** Registers the callback for the login's result. */
    public void a(e callbackManager, final g<o> callback) {
        ((e.Manager) callbackManager).register(REQUEST_CODE, new e.Handler() {
            @Override
            public boolean handle(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.a();
                } else if (data == null || data.hasExtra(EXTRA_ERROR) || data.getStringExtra(EXTRA_TOKEN) == null) {
                    callback.a(new i(data == null ? "no answer" : data.getStringExtra(EXTRA_ERROR)));
                } else {
                    a_2 token = new a_2(data.getStringExtra(EXTRA_TOKEN));
                    a_2.a(token);
                    w.a(new w(data.getStringExtra(EXTRA_NAME)));
                    callback.a(new o(token));
                }
                return true;
            }
        });
    }

    /** Logs in with the given read permissions. */
    public void a(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Logs out: forgets the token and the profile. */
    public void b() {
        a_2.a((a_2) null);
        w.a((w) null);
    }
}
