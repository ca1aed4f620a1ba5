// Stand-in for the Monri Android SDK's MonriApiOptions (com.monri.android.model), written from the app's callers.
package com.monri.android.model;

public class MonriApiOptions {
    private final String authenticityToken;
    private final boolean developmentMode;

    private MonriApiOptions(String authenticityToken, boolean developmentMode) {
        this.authenticityToken = authenticityToken;
        this.developmentMode = developmentMode;
    }

    public static MonriApiOptions create(String authenticityToken, boolean developmentMode) {
        return new MonriApiOptions(authenticityToken, developmentMode);
    }
}
