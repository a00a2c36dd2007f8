/*
 * Holds app-wide static values: a debug flag, a tag string and a fixed array of event names that
 * other code can index or iterate over.
 */
package app.model;

public class AppConstants {

    /**
     * Public and non-final, so any code may flip it at runtime; it starts false.
     */
    public static boolean debugEnabled = false;
    public static String appTag = "wallpaper_hd";

    public static final String eventNames [] = {
            "record_failure_first",
            "record_failure_second",
            "call_history_get_a",
            "call_history_get_b",
            "call_history_get_c",
            "call_history_get_d",
            "call_history_get_e",
            "call_history_get_failure",
            "GP_Payment_Success_1month",
            "GP_Payment_Success_3month",
            "GP_Payment_Success_12month",
            "GP_Payment_Fail_1month",
            "GP_Payment_Fail_3month",
            "GP_Payment_Fail_12month",
            "guide_click_lockclean_show",
            "Me_Payment_Success",
            "show_sdk_ad_after_delay_time"
    };


}
