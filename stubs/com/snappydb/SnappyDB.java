// Stand-in for SnappyDB (com.snappydb:snappydb-lib), whose LevelDB store is native code that
// cannot load here. It stores for real: one file per key in the database's directory, an object
// as its JSON and a long as its text; a value is read back only in the form it was written in,
// and a missing key is an error, as in SnappyDB.
package com.snappydb;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SnappyDB implements DB {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Gson GSON = new Gson();
    private final File dir;

    private SnappyDB(File dir) {
        this.dir = dir;
    }

    public static class Builder {
        private final Context context;
        private String directory;
        private String name = "snappydb";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public DB build() throws SnappydbException {
            File dir = new File(directory != null ? directory : context.getFilesDir().getAbsolutePath(), name);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new SnappydbException("cannot open " + dir);
            }
            return new SnappyDB(dir);
        }
    }

    @Override
    public synchronized void put(String key, Object value) throws SnappydbException {
        write(key, "O" + GSON.toJson(value));
    }

    @Override
    public synchronized void putLong(String key, long value) throws SnappydbException {
        write(key, "L" + value);
    }

    @Override
    public synchronized <T> T getObject(String key, Class<T> type) throws SnappydbException {
        String value = read(key);
        if (!value.startsWith("O")) {
            throw new SnappydbException("not an object: " + key);
        }
        try {
            return GSON.fromJson(value.substring(1), type);
        } catch (JsonParseException e) {
            throw new SnappydbException("cannot read " + key, e);
        }
    }

    @Override
    public synchronized long getLong(String key) throws SnappydbException {
        String value = read(key);
        if (!value.startsWith("L")) {
            throw new SnappydbException("not a long: " + key);
        }
        return Long.parseLong(value.substring(1));
    }

    @Override
    public synchronized String[] findKeys(String prefix) throws SnappydbException {
        List<String> keys = new ArrayList<>();
        String[] names = dir.list();
        for (String name : names != null ? names : new String[0]) {
            String key = decode(name);
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        return keys.toArray(new String[0]);
    }

    @Override
    public synchronized void del(String key) throws SnappydbException {
        File file = file(key);
        if (file.exists() && !file.delete()) {
            throw new SnappydbException("cannot delete " + key);
        }
    }

    private File file(String key) {
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(UTF8)) {
            name.append(String.format("%02x", b));
        }
        return new File(dir, name.toString());
    }

    private static String decode(String name) {
        byte[] bytes = new byte[name.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(name.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, UTF8);
    }

    private void write(String key, String value) throws SnappydbException {
        try {
            Files.write(file(key).toPath(), value.getBytes(UTF8));
        } catch (IOException e) {
            throw new SnappydbException("cannot write " + key, e);
        }
    }

    private String read(String key) throws SnappydbException {
        File file = file(key);
        if (!file.exists()) {
            throw new SnappydbException("NotFound: " + key);
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), UTF8);
        } catch (IOException e) {
            throw new SnappydbException("cannot read " + key, e);
        }
    }
}
