package com.galnotra.sdk.provider;

import androidx.core.content.FileProvider;

/**
 * The SDK's own FileProvider, under the authority "<package>.lilith_file_provider", through which
 * shared files are handed to other apps as content URIs. A subclass keeps it apart from any
 * FileProvider the game declares.
 */
public class LilithShareProvider extends FileProvider {
}
