package com.galnotra.sdk.compliance.identify.bean;

import com.galnotra.sdk.compliance.identify.interfaces.IIdentifyParams;

/**
 * Vietnam real-name check. Dates are yyyyMMdd; sex is the index of the chosen entry; email and
 * phone may be empty.
 */
public class AbroadIdentifyParams implements IIdentifyParams {

    private final String name;
    private final String idNumber;
    private final String birthday;
    private final String sex;
    private final String place;
    private final String idDate;
    private final String email;
    private final String phone;

    public AbroadIdentifyParams(String name, String idNumber, String birthday, String sex,
                                String place, String idDate, String email, String phone) {
        this.name = name;
        this.idNumber = idNumber;
        this.birthday = birthday;
        this.sex = sex;
        this.place = place;
        this.idDate = idDate;
        this.email = email;
        this.phone = phone;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIdNumber() {
        return idNumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSex() {
        return sex;
    }

    /** Where the ID was issued. */
    public String getPlace() {
        return place;
    }

    /** When the ID was issued. */
    public String getIdDate() {
        return idDate;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
