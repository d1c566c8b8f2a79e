/*
 * Orders elements by the last-modified time of the file named by toString(), larger first; missing
 * files read 0 and sort last.
 */
package com.bratalia.re.watermark.utils;

import java.io.File;
import java.util.Comparator;

public class SortDataList<T> implements Comparator<T> {

    public int compare(T o1, T o2) {
        File file1 = new File(o1.toString());
        File file2 = new File(o2.toString());
        // newest first
        return Long.compare(file2.lastModified(), file1.lastModified());
    }
}
