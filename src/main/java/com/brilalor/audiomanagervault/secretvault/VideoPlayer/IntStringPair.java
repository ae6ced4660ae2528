/*
 * Mutable holder for an int that defaults to -1 and a string that defaults to empty.
 */
package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

public final class IntStringPair {
    public int number = -1;
    public String text = "";
}
