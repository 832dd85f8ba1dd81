package com.zaldemex.iautolinkpro.download;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole text files as UTF-8. Errors are thrown to the caller.
 */
public class FileManager {

    private static final String CHARSET = "UTF-8";

    public static FileManager instance = new FileManager();

    private FileManager() {
    }

    public static FileManager getInstance() {
        return instance;
    }

    public String loadFile(File file) throws IOException {
        return loadFile(new FileInputStream(file));
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public String loadFile(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            return bos.toString(CHARSET);
        } finally {
            is.close();
        }
    }

    /**
     * Replaces the file's content with the text, creating missing parent directories first.
     */
    public void saveFile(String content, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = new FileOutputStream(file);
        try {
            os.write(content.getBytes(CHARSET));
        } finally {
            os.close();
        }
    }

    public void saveFile(String content, String absPath) throws IOException {
        saveFile(content, new File(absPath));
    }
}
