package com.galnotra.sdk.logalihelper;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The processor's count and highest frequency.
 */
public class CpuInfoUtils {

    /**
     * Highest frequency of the first core in MHz, from cpufreq; "" when the system does not tell.
     */
    public static String getProcessorFrequency() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String line = reader.readLine();
            return line == null ? "" : String.valueOf(Long.parseLong(line.trim()) / 1000);
        } catch (Exception e) {
            return "";
        }
    }

    public static int getProcessorCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
