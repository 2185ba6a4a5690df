package com.alnorio.android.utils;

/**
 * Shared settings and process-wide values. The server address comes from the system property
 * "api.url" and the video host from "video.url", so a run or a test can point them elsewhere.
 */
public class Constants {
    public static String URL_new = System.getProperty("api.url", "http://127.0.0.1:8080/");
    public static String URL_Image = URL_new + "files/";
    public static String URL_Vimeo = System.getProperty("video.url", URL_new + "video/");
    public static String APPNAME = "Defence";
    public static String GCMID = "";
    public static String Registration_id = "";
    public static String Check_version = "false";
    public static boolean Check_Branch_IO = false;
    public static String User_Email = "", Phone = "", Point = "";
    public static int Width = 0, Height = 0, viewpagercurrentitem = 0;
}
