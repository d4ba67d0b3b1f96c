package com.galnotra.sdk.compliance.identify.interfaces;

/**
 * What every real-name check sends: the full name and the ID number.
 */
public interface IIdentifyParams {
    String getName();

    String getIdNumber();
}
