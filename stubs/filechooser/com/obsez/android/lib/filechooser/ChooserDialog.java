/*
 * Stand-in for the file chooser library's ChooserDialog, which no registry here serves: only the
 * members the app calls. A dialog lists the folders and the files with the given extensions of
 * the start folder, enters a folder on a tap and hands a tapped file to the Result.
 */
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChooserDialog {
    /** Receives the chosen file. */
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private Context context;
    private File folder;
    private boolean dirOnly;
    private boolean allowHidden;
    private List<String> extensions = new ArrayList<>();
    private Result result;

    public ChooserDialog with(Context context) {
        this.context = context;
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        folder = new File(path);
        return this;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... extensions) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.extensions = Arrays.asList(extensions);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    /** Falls back to the external storage folder where the start folder doesn't exist. */
    public ChooserDialog build() {
        if (folder == null || !folder.isDirectory()) {
            folder = Environment.getExternalStorageDirectory();
        }
        return this;
    }

    public ChooserDialog show() {
        final List<File> entries = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if ((allowHidden || !file.isHidden()) && (file.isDirectory() || (!dirOnly && accepted(file)))) {
                    entries.add(file);
                }
            }
        }
        String[] names = new String[entries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = entries.get(i).getName() + (entries.get(i).isDirectory() ? "/" : "");
        }
        new AlertDialog.Builder(context)
                .setTitle(folder.getPath())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File chosen = entries.get(which);
                        if (chosen.isDirectory()) {
                            folder = chosen;
                            show();
                        } else {
                            result.onChoosePath(chosen.getAbsolutePath(), chosen);
                        }
                    }
                })
                .show();
        return this;
    }

    private boolean accepted(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1));
    }
}
