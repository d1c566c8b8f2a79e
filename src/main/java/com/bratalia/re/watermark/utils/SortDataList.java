package com.bratalia.re.watermark.utils;

import java.io.File;
import java.util.Comparator;

/**
 * Reads each element's toString() as a file path. Missing files report 0 and sort last.
 */
public class SortDataList<T> implements Comparator<T> {

    public int compare(T o1, T o2) {
        String s = o1.toString();
        String s1 = o2.toString();
        File file1 = new File(s);
        File file2 = new File(s1);
        // newest first
        return Long.compare(file2.lastModified(), file1.lastModified());
    }
}
