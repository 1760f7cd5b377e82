// A stand-in for the AppLovin MAX SDK (com.applovin.*), not the real thing: only the members the
// ad module calls, answering locally.
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    static AppLovinSdkConfiguration forDevice() {
        return new AppLovinSdkConfiguration(Locale.getDefault().getCountry());
    }
}
