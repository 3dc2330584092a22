/*
 * Reads, lists, renames and deletes the effect files kept on disk, working on plain paths.
 * getAllFile finds the folder through JsonRWUtil.getDir and returns sorted fileBean entries, and
 * the other methods take the paths those entries carry.
 */
package com.galvira.jbl.chs.tool;

import android.content.Context;

import com.galvira.jbl.chs.bean.fileBean;
import com.galvira.jbl.chs.jsonUtil.JsonRWUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /** the effect files of one device: <save>/<AgentName>/<mac>/*.<vst>, named with singleType when it is set */
    public static List<fileBean> getAllFile(String AgentName, String mac, String singleType, String vst, Context context) {
        List<fileBean> list = new ArrayList<>();
        File[] files = JsonRWUtil.getDir(context, AgentName, mac).listFiles();
        // listFiles gives null when the folder is missing or unreadable, which yields an empty
        // list.
        if (files == null) {
            return list;
        }
        String suffix = "." + vst;
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && name.endsWith(suffix)
                    && (singleType == null || singleType.isEmpty() || name.contains(singleType))) {
                // The name passed on drops the suffix: with vst "jssh", "Seff 1.jssh" becomes
                // "Seff 1".
                list.add(new fileBean(name.substring(0, name.length() - suffix.length()), file.getPath(), file.lastModified()));
            }
        }
        // Plain String order by base name, so uppercase names sort before lowercase ones.
        list.sort((a, b) -> a.name.compareTo(b.name));
        return list;
    }

    /** the file's text, "" when there is none */
    public static String loadDataJson2DataStruce(Context context, String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /** renames the file to name in its folder, keeping its extension */
    public static boolean chageFileName(String path, String name) {
        File file = new File(path);
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        // With no dot the extension is "", which every name ends with, so the new name is used
        // unchanged.
        String ext = dot < 0 ? "" : fileName.substring(dot);
        return file.renameTo(new File(file.getParentFile(), name.endsWith(ext) ? name : name + ext));
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Directories and missing paths return false without any delete attempt.
        return file.isFile() && file.delete();
    }
}
