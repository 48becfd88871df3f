// Plain stand-in for com.opensource.svgaplayer.SVGAVideoEntity (SVGAPlayer): a decoded animation.
package com.opensource.svgaplayer;

public final class SVGAVideoEntity {

    SVGAVideoEntity() {
    }
}
