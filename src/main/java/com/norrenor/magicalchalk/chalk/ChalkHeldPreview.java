/*
 * Holds no state or behaviour, and the private constructor prevents any instance.
 */
package com.norrenor.magicalchalk.chalk;

public final class ChalkHeldPreview {
    private ChalkHeldPreview() {
    }
}
