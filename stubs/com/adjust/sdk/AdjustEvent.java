// Stand-in for the Adjust attribution SDK (com.adjust.sdk:adjust-android): one event to track, named by its token.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public String getEventToken() {
        return eventToken;
    }
}
