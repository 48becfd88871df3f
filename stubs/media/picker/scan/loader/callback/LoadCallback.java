// Stands in for the app maker's media picker library (not served):
// media.picker.scan.loader.callback.LoadCallback, told on the main thread what MediaLoader found.
package media.picker.scan.loader.callback;

import com.sheng.wang.media.model.FileSelector;

import java.util.List;

public interface LoadCallback {

    /** The folders, the all-files folder first (present even when empty). */
    void onSuccess(List<FileSelector> result);

    /** The media store could not be read (no permission or no provider). */
    void onError();
}
