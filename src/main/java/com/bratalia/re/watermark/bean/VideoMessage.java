/*
 * Plain holder of a message, a result code and a count, given to MediaCallBack.onError.
 */
package com.bratalia.re.watermark.bean;

public class VideoMessage {
    public String message;
    public int result;
    public int count;
}
