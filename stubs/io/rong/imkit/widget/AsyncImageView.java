// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.widget.AsyncImageView): an image view that
// shows the image a Uri names.
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads at once through setImageURI, which cannot open an http Uri; the kit's view fetches
     * such images in the background.
     */
    public void setResource(Uri uri) {
        setImageURI(uri);
    }
}
