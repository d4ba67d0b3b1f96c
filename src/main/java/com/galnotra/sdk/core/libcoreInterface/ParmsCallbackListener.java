package com.galnotra.sdk.core.libcoreInterface;

import com.galnotra.sdk.core.bean.ParkWayInfo;
import com.galnotra.sdk.core.bean.ReportJsonInfo;

/**
 * Result of reading the ParkWay config and its report config.
 */
public interface ParmsCallbackListener {
    void getParmsSuccess(ParkWayInfo parkWayInfo, ReportJsonInfo reportJsonInfo);

    void getParmsFail(String errorCode);
}
