// A stand-in for the AppLovin MAX SDK (com.applovin.*), not the real thing: only the members the
// ad module calls, answering locally.
package com.applovin.mediation;

public class MaxReward {
}
