/*
 * Runs an argument array through a native library on a background thread, reporting start and the
 * native result code to an optional listener. The library loads once, when the class initializes.
 */
package com.bratalia.re.watermark.utils.ffmpeg;

public class FFmpegCmd {

    static {
        // If the library cannot be found, class initialization fails and no method here is usable.
        System.loadLibrary("ffmpegCode");
    }

    public interface OnHandleListener {
        void onStart();
        void onEnd(int resultCode);
    }

    /**
     * 运行命令
     *
     * @param argc 命令参数数量
     * @param argv 命令参数数组
     */
    public static native int runCmd(int argc, String[] argv);

    /**
     * 执行命令
     */
    public static void execute(final String[] commands, final OnHandleListener onHandleListener) {
        // Each call starts its own thread and returns at once, so both callbacks run on that
        // worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (onHandleListener != null) {
                        onHandleListener.onStart();
                    }
                    // A null commands array throws here, so onEnd is never called.
                    int resultCode = runCmd(commands.length, commands);
                    if (onHandleListener != null) {
                        onHandleListener.onEnd(resultCode);
                    }
                } catch (Exception e) {
                    // Exceptions are only printed, never passed to the listener.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
