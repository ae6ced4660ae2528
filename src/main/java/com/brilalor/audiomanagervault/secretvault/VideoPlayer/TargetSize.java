package com.brilalor.audiomanagervault.secretvault.VideoPlayer;

/**
 * A size the surface is laid out at (maxHeight by width). VideoPlayerActivity also keeps one per
 * audio track in its track list, with the track's index in maxHeight. Both start at -1, the
 * layout value for "match parent", so a size that was never computed fills the container.
 */
public final class TargetSize {
    public int maxHeight = -1;
    public int width = -1;
}
