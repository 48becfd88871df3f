// Stands in for the app maker's media picker library (not served): com.sheng.wang.media.model.FileSelector,
// one folder of media files as the loader reports it.
package com.sheng.wang.media.model;

import java.util.ArrayList;
import java.util.List;

public class FileSelector {

    /** The folder's name, or the all-files label for the first folder. */
    public String label;
    /** The folder's files, newest first. */
    public List<FileBean> items = new ArrayList<>();

    public FileSelector(String label) {
        this.label = label;
    }
}
