package com.galnotra.sdk.common.util

/**
 * Runs a shell command and returns its standard output, trimmed.
 */
object CommandUtils {

    @JvmStatic
    fun execute(command: String): String {
        val process = Runtime.getRuntime().exec(command)
        return try {
            process.inputStream.bufferedReader().use { it.readText() }.trim()
        } finally {
            process.destroy()
        }
    }
}
