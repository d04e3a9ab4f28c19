// Stand-in for Google Play's licence server: it grants no licence, whatever the key and salt.
package com.google.android.vending.expansion.downloader.impl;

class LicenseChecker {
    /** Whether a licence is granted for the app's public key and salt: never. */
    static boolean check(String publicKey, byte[] salt) {
        return false;
    }
}
