// A stand-in for the AppLovin MAX SDK (com.applovin.*), not the real thing: only the members the
// ad module calls, answering locally.
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
