/*
 * Holds the app's shared compile-time constants in one object: intent extra keys, two permission
 * request codes, a set of snake_case string keys named after pages, buttons, record modes and
 * statuses, a refresh action string, and app and splash ids for the ad and game SDKs. Nothing here
 * has state or behaviour. Every member is a const val, so its value is copied into the code that
 * reads it.
 */
package com.bratalia.re.watermark.utils

/**
 * Because each member is const, changing a value means rebuilding every module that reads it. The
 * Kotlin names can be renamed freely, because at runtime callers only see the values.
 */
object Constant {
    // file path
    const val FILE_URI = "file_uri"
    const val FILE_PATH = "file_path"

    // Intent request
    const val REQUEST_INTENT_CODE = "intent_code"
    const val REQUEST_INTENT_DATA = "intent_data"

    // Permission request code
    const val Window_Permission_CODE = 33
    const val Media_Permission_CODE = 44

    /**
     * Most values are the lowercase snake_case form of their names, but some carry extra words,
     * such as Videopage_Album_Click, Floating_Home_Click and the Jrtt ones. When matching, go by
     * the value, not the name.
     */
    const val Firstpage_Record_Click = "firstpage_record_click"
    const val Firstpage_Pause_Click = "firstpage_pause_click"
    const val Firstpage_Resume_Click = "firstpage_resume_click"
    const val Floating_Window_Record_Click = "floating_window_record_click"
    const val Floating_Window_Pause_Click = "floating_window_pause_click"
    const val Floating_Window_Resume_Click = "floating_window_resume_click"
    const val Floating_Home_Click = "floating_window_home_click"
    const val Firstpage_Stop_Click = "firstpage_stop_click"
    const val Floating_Window_Stop_Click = "floating_window_stop_click"
    const val Prepage_Show = "prepage_show"
    const val Settings_Click = "settings_click"
    const val QQ_Click = "qq_click"
    const val Thumbs_Up_Click = "thumbs_up_click"
    const val Videopage_Show = "videopage_show"
    const val Videopage_Play_Click = "videopage_play_click"
    const val Videopage_Share_Click = "videopage_share_click"
    const val Videopage_Change_Name_Click = "videopage_change_name_click"
    const val Videopage_Delete_Click = "videopage_delete_click"
    const val Prepage_Play_Click = "prepage_play_click"
    const val Prepage_Share_Click = "prepage_share_click"
    const val Prepage_Delete_Click = "prepage_delete_click"
    const val Videopage_Album_Click = "videopage_to_album_click"
    const val Jrtt_Video_Show = "jrtt_video_ad_show"
    const val Jrtt_Video_Pullfailed = "jrtt_video_ad_pullfailed"
    const val Jrtt_Video_Pullsucceed = "jrtt_video_ad_pullsucceed"
    const val Jrtt_Video_Click = "jrtt_video_ad_click"
    const val Jrtt_Game_Click = "jrtt_game_center_click"
    const val Videopage_Play_Edit_Click = "videopage_play_edit_click"
    const val Edit_Preview_Click = "edit_preview_click"
    const val Firstpage_Service_Record = "firstpage_service_record"
    const val Floating_Service_Record = "floating_service_record"
    const val Hd_Record = "hd_record"
    const val Normal_Record = "normal_record"
    const val Superhd_Record = "superhd_record"
    const val Vertical_Record = "vertical_record"
    const val Horizontal_Record = "horizontal_record"
    const val EditCut_Finish_Click = "edit_cut_finish_click"
    const val Floating_Window_Status = "floating_window_status"
    const val Preview_Status = "preview_status"
    const val Sound_Status = "sound_status"
    const val Video_Position_Click = "video_position_click"
    const val Pause_Video_Play = "pause_video_play"
    const val Qa_Click = "qa_click"
    const val Qa_Bg_Click = "qa_bg_click"
    const val Qa_Xfc_Click = "qa_xfc_click"
    const val Record_Error = "record_error"
    const val Record_Duration = "record_duration"
    const val Video_Name = "video_name"

    // 刷新通知
    const val REFRESH_ACTION = "refresh_action"

    const val JRTTGameAppid = "YOUR_JRTT_GAME_APP_ID"
    const val JRTTGameHost = "https://game-sdk.example"

    const val gdtAppId = 0
    const val ttAppId = 0

    const val ttSplashId = 0
    /**
     * gdtAppSplashId is typed Long, unlike the three Int ids above, so code that passes it where
     * an Int is expected needs an explicit conversion.
     */
    const val gdtAppSplashId = 0L
}
