/*
 * Reads files from the app's assets through the Context's AssetManager. readText buffers the whole
 * stream and decodes it as UTF-8. exists just opens and closes the asset to test whether it is
 * there.
 */
package com.meizu.comm.debug;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * DEC: Assets 文件读取
 */
public final class AssetReader {
    private AssetReader() {
    }

    /**
     * The whole asset as UTF-8 text, or null when it can't be read.
     */
    public static String readText(Context ctx, String path) {
        // try-with-resources closes the stream on both paths. Any IOException, a missing asset
        // included, gives null.
        try (InputStream in = ctx.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean exists(Context ctx, String path) {
        // The stream is never read; a successful open is taken as the asset existing.
        try (InputStream ignored = ctx.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
