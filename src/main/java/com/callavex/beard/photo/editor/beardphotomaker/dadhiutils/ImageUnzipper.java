package com.callavex.beard.photo.editor.beardphotomaker.dadhiutils;

import android.content.Context;
import android.util.Log;

import com.callavex.beard.photo.editor.beardphotomaker.constants.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the PNGs of a zip into the folder getPicturesPath() + type, where the sticker sheet
 * lists them. Runs on the calling thread and returns when done. Files keep their names, without
 * the folders they have in the zip; an unreadable zip leaves what was unpacked so far.
 */
public class ImageUnzipper {
    private final Context context;
    private final File zipFile;
    private final String type;

    public ImageUnzipper(Context context, File zipFile) {
        this(context, zipFile, Constants.emojiType);
    }

    public ImageUnzipper(Context context, File zipFile, String type) {
        this.context = context;
        this.zipFile = zipFile;
        this.type = type;
    }

    public void unzip() {
        File folder = new File(new AppHelper(context).getPicturesPath() + type);
        folder.mkdirs();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = new File(entry.getName()).getName();
                if (entry.isDirectory() || !name.toLowerCase().endsWith(".png"))
                    continue;
                try (OutputStream output = new FileOutputStream(new File(folder, name))) {
                    int count;
                    while ((count = zip.read(buffer)) != -1)
                        output.write(buffer, 0, count);
                }
            }
        } catch (IOException e) {
            Log.e("ImageUnzipper", "Cannot unpack " + zipFile, e);
        }
    }
}
