package com.welsavel.ignite.deviceinfo;

import java.util.List;

/**
 * The SIM view of the device: one MobileInfo per SIM and the MCC/MNC the engine works with.
 */
public interface DeviceInfoSupplier {

    /** One entry per SIM, or null when the SIMs can't be read. */
    List<MobileInfo> getSimData();

    /** The MCC/MNC of the default data SIM, or null without a SIM. */
    IgniteMccMnc getIgniteMccMnc();
}
