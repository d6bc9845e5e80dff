package com.obvavex.base;

/** Build settings (written by hand: this Maven build has no Android Gradle plugin to generate it). */
public final class BuildConfig {
    /** Release builds take their hosts from Constants' fixed list; other builds read them from PublicInfo. */
    public static final boolean isRelease = false;
}
