package com.google.android.gms.auth.api.signin;

/** Stand-in for a signed-in Google account, known by the name the account chooser gave. */
public class GoogleSignInAccount {
    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    /** The account's name, as the chooser gave it. */
    public String getEmail() {
        return name;
    }
}
