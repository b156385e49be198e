package com.privavio.shift.data;

import android.os.Environment;

/**
 * Save folders under external storage. They carry no trailing "/"; callers append "/" + name.
 */
public class AppData {
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath();
    /** Photos and videos taken from the live view. */
    public static String Path_Photo_Video_Save = ROOT + "/PhotoVideo";
    /** Files downloaded from the device's FTP server. */
    public static String Path_FTP_Photo_Video_Save = ROOT + "/FtpPhotoVideo";
    /** FTP videos converted to mp4 for sharing. */
    public static String Path_FTP_Video_Share_Save = ROOT + "/FtpVideoShare";
}
