/*
 * Turns a file path or File into a content Uri via FileProvider, using an authority made of the
 * app's package name plus a fixed suffix.
 */
package com.obvavex.base.util.file;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.obvavex.base.library.Contexts;

import java.io.File;

public class GenericFileProvider extends FileProvider {

    public static Uri fromPath(String path) {
        return fromFile(new File(path));
    }

    public static Uri fromFile(File file) {
        // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
        // configured paths.
        return getUriForFile(Contexts.getContext(),
                Contexts.getContext().getPackageName() + ".generic.file.provider",
                file);
    }
}
