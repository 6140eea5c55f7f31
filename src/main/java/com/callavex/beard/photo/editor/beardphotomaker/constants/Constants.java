/*
 * Holds the app's shared settings as mutable static fields: preference keys, the storage
 * permission pair and its request codes, type and position tags, filter names, and file paths for
 * the edited image. Other classes read these directly, and some write to them.
 */
package com.callavex.beard.photo.editor.beardphotomaker.constants;

import android.Manifest;

public class Constants {

    public static String baseUrl ="https://www.sticker-assets.example/";
    public static String storageFolder ="com.callavex.beard.photo.editor.beardphotomaker/files/Pictures";
    public static String storageRoot ="/storage/emulated/0/android/data/";
    /**
     * Starts empty. StickerDialog.setupDialog overwrites it with a stored host plus a fixed
     * subpath, and loadStickerBitmap puts it in front of remote sticker paths.
     */
    public static String appDataPath ="";
    public static String closeAppJsonKey ="closeAppJson";
    public static String storagePermissionKey ="storage_permission";
    /**
     * Both storage permissions sit in one array, so they can be requested together under
     * storageRequestCode.
     */
    public static String[] storagePermissions ={Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static int storageRequestCode =100;
    public static int galleryRequestCode =101;
    public static String emojiType ="emoji";
    public static String fontType ="font";
    public static String emojiUpdateKey ="emoji_update";
    public static String fontUpdateKey ="font_update";
    public static String bottomPosition ="bottom";
    public static String topPosition ="top";
    public static String stickerType ="sticker";
    public static String emojiKey ="emoji";
    public static String editedFileName ="edited";
    /**
     * Both paths are built once, when the class is initialised. Later changes to storageRoot,
     * storageFolder or editedFileName do not update them.
     */
    public static String editedImagePath =Constants.storageRoot+Constants.storageFolder+"/"+Constants.editedFileName+".png";
    public static String editedDirPath =Constants.storageRoot+Constants.storageFolder+"/";
    public static String hueFilterName ="hue";
    public static String toonFilterName ="toon";
    public static String oilFilterName ="oil";
    public static String appNameKey ="app_name";
    public static String appUrlPrefKey ="appUrlPref";
}
