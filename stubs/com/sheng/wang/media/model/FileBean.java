// Stands in for the app maker's media picker library (not served): com.sheng.wang.media.model.FileBean,
// one picked or shown media file. A file on the device has imagePath; a file already on the server
// has imageUrl (and the same URL as imagePath); "add" is the picker grid's placeholder tile.
package com.sheng.wang.media.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class FileBean implements Parcelable {

    /** "image", "video" or "add". */
    public String type;
    /** Local path (or content:// Uri) of the file; for a server file its URL. */
    public String imagePath;
    /** URL of a file that is already on the server; empty for a local file. */
    public String imageUrl;
    /** Video rotation in degrees ("0", "90", "180", "270"); null when unknown. */
    public String rotation;
    /** When the file was added, in milliseconds. */
    public long createTime;
    /** Video length in milliseconds. */
    public long videoTime;
    /** Picker state: chosen, and its 1-based place in the choice. */
    public boolean isChoose;
    public int choosePosition;

    public FileBean() {
    }

    public FileBean(String path) {
        this(path, "image");
    }

    /** A path starting with http:// or https:// is a server file and is kept as imageUrl too. */
    public FileBean(String path, String type) {
        this.imagePath = path;
        this.type = type;
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            this.imageUrl = path;
        }
    }

    public boolean isVideo() {
        return "video".equals(type);
    }

    public String getPath() {
        return imagePath;
    }

    /** What to show: the local path when there is one, else the server URL. */
    public String getDisplayPath() {
        return TextUtils.isEmpty(imagePath) ? imageUrl : imagePath;
    }

    /**
     * A plain file path for reading the file: file:// is stripped, and a content:// Uri is copied
     * into the app's cache folder; any other value is returned as it is.
     */
    public String resolvePath(Context context) {
        String path = getDisplayPath();
        if (path == null || !path.contains("://")) {
            return path;
        }
        Uri uri = Uri.parse(path);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return path;
        }
        File copy = new File(new File(context.getCacheDir(), "picked"), Math.abs(path.hashCode()) + "-" + uri.getLastPathSegment());
        copy.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return path;
        }
    }

    /** Two beans are the same file when type, path and URL match, whatever their picker state. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FileBean)) {
            return false;
        }
        FileBean other = (FileBean) o;
        return Objects.equals(type, other.type) && Objects.equals(imagePath, other.imagePath) && Objects.equals(imageUrl, other.imageUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, imagePath, imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(imagePath);
        dest.writeString(imageUrl);
        dest.writeString(rotation);
        dest.writeLong(createTime);
        dest.writeLong(videoTime);
        dest.writeInt(isChoose ? 1 : 0);
        dest.writeInt(choosePosition);
    }

    private FileBean(Parcel in) {
        type = in.readString();
        imagePath = in.readString();
        imageUrl = in.readString();
        rotation = in.readString();
        createTime = in.readLong();
        videoTime = in.readLong();
        isChoose = in.readInt() == 1;
        choosePosition = in.readInt();
    }

    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };
}
