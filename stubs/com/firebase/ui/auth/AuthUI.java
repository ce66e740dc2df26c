// Stand-in for FirebaseUI's sign-in (not served here; sign-in is a service): the builder gives the
// sign-in Intent, naming the providers offered.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI
{
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    public static final String EXTRA_PROVIDERS = "providers";

    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance()
    {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder()
    {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig
    {
        private final String providerId;

        IdpConfig(String providerId)
        {
            this.providerId = providerId;
        }

        public static class Builder
        {
            private final String providerId;

            Builder(String providerId)
            {
                this.providerId = providerId;
            }

            public IdpConfig build()
            {
                return new IdpConfig(providerId);
            }
        }

        public static class AppleBuilder extends Builder
        {
            public AppleBuilder()
            {
                super("apple.com");
            }
        }

        public static class GoogleBuilder extends Builder
        {
            public GoogleBuilder()
            {
                super("google.com");
            }
        }

        public static class FacebookBuilder extends Builder
        {
            public FacebookBuilder()
            {
                super("facebook.com");
            }
        }

        public static class EmailBuilder extends Builder
        {
            public EmailBuilder()
            {
                super("password");
            }
        }
    }

    public class SignInIntentBuilder
    {
        private final ArrayList<String> providers = new ArrayList<String>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs)
        {
            for (IdpConfig config : configs)
                providers.add(config.providerId);
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled)
        {
            // The flag is ignored here; FirebaseUI keeps it in the sign-in settings it passes on.
            return this;
        }

        public Intent build()
        {
            // FirebaseUI's builder gives an Intent that starts its own sign-in activity; this one
            // carries only an action and the provider ids.
            return new Intent(ACTION_SIGN_IN).putStringArrayListExtra(EXTRA_PROVIDERS, providers);
        }
    }
}
