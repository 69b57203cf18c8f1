package com.ValnoMex.LogiaDeck.Networking.ApiInterface;

import com.welsavel.ignite.model.Attributes;

/**
 * Reports sent to the backend. Each call answers whether the backend accepted the report.
 */
public interface EventApiInterface {
    boolean sendEventsReport(Attributes attributes);

    boolean sendSimReport(Attributes attributes);
}
