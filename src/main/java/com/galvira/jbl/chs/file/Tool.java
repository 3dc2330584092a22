package com.galvira.jbl.chs.file;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tool {

    /** the app's own storage */
    public static String getSavePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }

    /** the names in a folder, empty when there is none */
    public static List<String> getAllDataFileName(String path) {
        String[] names = new File(path).list();
        return names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
    }
}
