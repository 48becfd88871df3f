// Plain stand-in for com.opensource.svgaplayer.SVGAParser (SVGAPlayer). It decodes no frames: an
// asset that is missing or is neither an SVGA 1.x zip nor an SVGA 2.x zlib stream reports an error,
// any other gives an animation. The callback runs on the main looper.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        // The asset is read on the main looper here, unlike SVGAPlayer, which decodes off it.
        new Handler(Looper.getMainLooper()).post(() -> {
            byte[] head = new byte[2];
            try (InputStream in = context.getAssets().open(name)) {
                if (in.read(head) == 2 && (head[0] == 'P' && head[1] == 'K' || head[0] == 0x78)) {
                    callback.onComplete(new SVGAVideoEntity());
                    return;
                }
            } catch (IOException ignored) {
                // A missing asset is reported below.
            }
            callback.onError();
        });
    }

    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }
}
