package com.norrovio.lib.helper;

import java.util.List;

/**
 * The backend's answer to a push history request, read by Gson.
 */
public class PushHistoryResponse {

    private String status;
    /**
     * Null when the answer has no pushHistory field.
     */
    private List<PushHistoryRecord> pushHistory;

    public String getStatus() {
        return status;
    }

    public List<PushHistoryRecord> getPushHistory() {
        return pushHistory;
    }
}
