// Stand-in for SVGAPlayer's SVGAParser (com.github.yyued:SVGAPlayer-Android is not served here).
package com.opensource.svgaplayer;

import android.content.Context;

public class SVGAParser {

    private static final SVGAParser shared = new SVGAParser();

    public static SVGAParser shareParser() {
        return shared;
    }

    /**
     * The real parser keeps the context to load .svga files from assets and its cache.
     * No code here parses SVGA animations, so there is nothing to set up.
     */
    public void init(Context context) {
    }
}
