/*
 * Steps of a chalk selection, from NONE through both corner waits to COMPLETE.
 */
package com.norrenor.magicalchalk.chalk;

public enum ChalkSelectionStage {
    NONE,
    WAITING_CORNER_1,
    WAITING_CORNER_2,
    COMPLETE
}
