/*
 * Listener for reading media, told of the start, of success with per-folder AlbumTitleBean
 * summaries and a pick type, or of failure with a VideoMessage.
 */
package com.bratalia.re.watermark.listener;

import com.bratalia.re.watermark.bean.AlbumTitleBean;
import com.bratalia.re.watermark.bean.VideoMessage;

import java.util.ArrayList;

public interface MediaCallBack {
    String PICK_MEDIA_VIDEO = "video";

    void onSuccess(ArrayList<AlbumTitleBean> datas, String pickType);// 读取媒体成功

    void onError(VideoMessage videoMessage);// 读取媒体失败

    void onStart();// 开始读取媒体
}
