// Stand-in for Firebase Performance's FirebasePerfUrlConnection: no monitoring, instrument hands back
// the connection it was given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
