/*
 * Pairs a file name with a FileStorage rooted at the app's files directory. FileStorage reads a
 * whole file as UTF-8 text and overwrites it on save. Read failures become null and save failures
 * are only printed, so neither throws to the caller.
 */
package com.netease.ntunisdk.core.security;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.netease.ntunisdk.core.network.Utils;

/**
 * Where UDIDLib keeps the key its UDID is made from: a file of that name in the app's files
 * directory.
 */
public class UdidStorage {
    final Context context;
    final String fileName;
    final FileStorage storage;

    public UdidStorage(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        // getFilesDir is taken once here, so the context must already be usable at construction.
        this.storage = new FileStorage(context.getFilesDir());
    }

    static final class FileStorage {
        private final File dir;

        FileStorage(File dir) {
            this.dir = dir;
        }

        /**
         * Returns null when the file is missing or unreadable.
         */
        String read(String name) {
            File file = new File(dir, name);
            if (!file.isFile()) {
                return null;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                return new String(Utils.readStream(in), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }

        void save(String name, String value) {
            // FileOutputStream without append truncates the file, so each save replaces the
            // previous value entirely.
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(value.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
