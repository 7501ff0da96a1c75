// Stand-in for Firebase's com.google.firebase.FirebaseCommonRegistrar, with the member its callers use:
// a = safeValue (spaces and slashes become underscores).
package com.google.firebase;

public class FirebaseCommonRegistrar {
    public static String a(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
