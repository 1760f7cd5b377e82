/*
 * Three event priorities, declared low to high, ordinals 0 to 2.
 */
package app.analytics.event;

public enum EventLevel {
    ALYEventLevel_Low_Prority,
    ALYEventLevel_Mid_Prority,
    ALYEventLevel_High_Prority
}
