// Stands in for the app maker's media picker library (not served): media.picker.scan.loader.MediaLoader.
// Reads the device's images and/or videos from MediaStore on a background thread and reports them
// on the main thread as folders: first one holding every file, then one per parent folder, each
// newest first.
package media.picker.scan.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sheng.wang.media.model.FileBean;
import com.sheng.wang.media.model.FileSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import media.picker.scan.loader.callback.LoadCallback;

public class MediaLoader {

    private final Context context;
    private final LoadCallback callback;

    public MediaLoader(Context context, LoadCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /** Images and videos together. */
    public void load() {
        start(true, true, "所有图片和视频");
    }

    public void loadImages() {
        start(true, false, "所有图片");
    }

    public void loadVideos() {
        start(false, true, "所有视频");
    }

    private void start(boolean images, boolean videos, String allLabel) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            List<FileBean> files = new ArrayList<>();
            try {
                if (images) {
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image", files);
                }
                if (videos) {
                    query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video", files);
                }
            } catch (RuntimeException e) {
                main.post(callback::onError);
                return;
            }
            if (images && videos) {
                Collections.sort(files, (a, b) -> Long.compare(b.createTime, a.createTime));
            }
            List<FileSelector> folders = group(files, allLabel);
            main.post(() -> callback.onSuccess(folders));
        }, "MediaLoader").start();
    }

    private void query(Uri uri, String type, List<FileBean> out) {
        boolean video = "video".equals(type);
        // Videos have an orientation column from Android 10 on; images always have one.
        boolean withOrientation = !video || Build.VERSION.SDK_INT >= 29;
        List<String> columns = new ArrayList<>(Arrays.asList(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED));
        if (video) {
            columns.add(MediaStore.Video.VideoColumns.DURATION);
        }
        if (withOrientation) {
            columns.add(MediaStore.Images.ImageColumns.ORIENTATION);
        }
        try (Cursor cursor = context.getContentResolver().query(uri, columns.toArray(new String[0]),
                MediaStore.MediaColumns.SIZE + ">0", null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                throw new IllegalStateException("No media store at " + uri);
            }
            int data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            int dateAdded = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            int duration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int orientation = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            while (cursor.moveToNext()) {
                String path = cursor.getString(data);
                if (path == null) {
                    continue;
                }
                FileBean bean = new FileBean(path, type);
                bean.createTime = dateAdded < 0 ? 0 : cursor.getLong(dateAdded) * 1000;
                bean.videoTime = duration < 0 ? 0 : cursor.getLong(duration);
                if (orientation >= 0 && !cursor.isNull(orientation)) {
                    bean.rotation = String.valueOf(cursor.getInt(orientation));
                }
                out.add(bean);
            }
        }
    }

    private static List<FileSelector> group(List<FileBean> files, String allLabel) {
        FileSelector all = new FileSelector(allLabel);
        Map<String, FileSelector> byFolder = new LinkedHashMap<>();
        for (FileBean file : files) {
            all.items.add(file);
            File parent = new File(file.imagePath).getParentFile();
            String folder = parent == null ? "" : parent.getAbsolutePath();
            FileSelector selector = byFolder.get(folder);
            if (selector == null) {
                selector = new FileSelector(parent == null ? "/" : parent.getName());
                byFolder.put(folder, selector);
            }
            selector.items.add(file);
        }
        List<FileSelector> result = new ArrayList<>();
        result.add(all);
        result.addAll(byFolder.values());
        return result;
    }
}
