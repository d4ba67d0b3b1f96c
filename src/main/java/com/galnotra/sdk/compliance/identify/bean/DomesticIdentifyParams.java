/*
 * Immutable pair set once in the constructor and returned unchanged; nothing here checks the name,
 * or the length or format of the ID number.
 */
package com.galnotra.sdk.compliance.identify.bean;

import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams;

/**
 * Domestic real-name check: full name and 18-character resident ID number.
 */
public class DomesticIdentifyParams implements IIdentifyParams {

    private final String name;
    private final String idNumber;

    public DomesticIdentifyParams(String name, String idNumber) {
        this.name = name;
        this.idNumber = idNumber;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIdNumber() {
        return idNumber;
    }
}
