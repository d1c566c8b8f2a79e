/*
 * Reads the device's video library through MediaStore and turns it into per-folder album
 * summaries. readVideo fills the shared mVideoMap, keyed by parent folder name. getAlbumTitleInfo
 * takes such a map and builds one AlbumTitleBean per folder, holding its video count and a cover
 * path. The map is cleared and refilled on every readVideo call and the same instance is returned,
 * so a caller holding an earlier result sees it change.
 */
package com.bratalia.re.watermark.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;

import com.bratalia.re.watermark.bean.AlbumTitleBean;
import com.bratalia.re.watermark.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediaHelper {
    private Context mContext;
    private final String pickMedia = "video";
    private HashMap<String, ArrayList<VideoBean>> mVideoMap = new HashMap<>();

    public MediaHelper(Context context) {
        this.mContext = context;
    }

    public HashMap<String, ArrayList<VideoBean>> readVideo() {
        mVideoMap.clear();
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        // The column order here fixes the indexes 0 to 5 read from the cursor below.
        String[] projection = new String[]{
                VideoColumns.DATA,
                VideoColumns.DISPLAY_NAME,
                VideoColumns.DURATION,
                VideoColumns.DATE_TAKEN,
                VideoColumns.DATE_MODIFIED,
                VideoColumns._ID};
        Cursor cursor =
                mContext.getContentResolver().query(uri, projection, null, null, null);
        // A null or empty cursor yields the empty map, closing the cursor if one exists.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return mVideoMap;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            File file = new File(path);
            // Keeps only .mp4 files, matched case-insensitively, that exist and are both readable
            // and writable; other rows are skipped.
            if (file.getName().toLowerCase().endsWith(".mp4")
                    && file.exists() && file.canRead() && file.canWrite()) {
                String displayName = cursor.getString(1);
                // Duration and both dates are kept in the cursor's string form, not parsed.
                String videoLength = cursor.getString(2);
                String dateTaken = cursor.getString(3);
                String dateModified = cursor.getString(4);
                String origId = cursor.getString(5);
                VideoBean videoBean = new VideoBean();
                videoBean.setOriginalFilePath(path);
                videoBean.setFileName(displayName);
                videoBean.setMediaTakeTime(dateTaken);
                videoBean.setMediaEditTime(dateModified);
                videoBean.setMediaLength(videoLength);
                videoBean.setOrigId(origId);
                try {
                    // Keys are the folder's name only, so same-named folders in different
                    // locations share one list; a path with no parent throws here, and that video
                    // is dropped after the stack trace.
                    File parentFile = new File(path).getParentFile();
                    String parentName = parentFile.getName();
                    if (!mVideoMap.containsKey(parentName)) {
                        ArrayList<VideoBean> videoBeans = new ArrayList<>();
                        videoBeans.add(videoBean);
                        mVideoMap.put(parentName, videoBeans);
                    } else {
                        mVideoMap.get(parentName).add(videoBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        cursor.close();
        return mVideoMap;
    }

    /**
     * 根据图片集获取专辑首页信息
     */
    public ArrayList<AlbumTitleBean> getAlbumTitleInfo(HashMap<String, ArrayList<VideoBean>> hashMap) {
        ArrayList<AlbumTitleBean> list = new ArrayList<>();
        if (hashMap.size() == 0) {
            return list;
        }
        for (Map.Entry<String, ArrayList<VideoBean>> entry : hashMap.entrySet()) {
            AlbumTitleBean albumTitleBean = new AlbumTitleBean();
            String folderName = entry.getKey();
            ArrayList<VideoBean> value = entry.getValue();
            // Sorts each folder list in place, which reorders the caller's map too, and index 0
            // after sorting supplies the cover path; get(0) needs every list to be non-empty, as
            // readVideo's lists always are.
            Collections.sort(value, new SortDataList());
            albumTitleBean.setFolderName(folderName);
            albumTitleBean.setPhotoCount(value.size());
            albumTitleBean.setTopPhotoPath(value.get(0).getOriginalFilePath());
            list.add(albumTitleBean);
        }
        return list;
    }

}
