package com.greedygame.android.adhead;

import com.greedygame.android.exceptions.AgentInitNotCalledException;

/**
 * A view that shows the float units of the active campaign.
 */
public interface IFloatUnit {

    /**
     * Callers must handle AgentInitNotCalledException from either fetch.
     */
    void fetchFloatUnit(String unitId) throws AgentInitNotCalledException;

    void fetchFloatUnit(String unitId, boolean override) throws AgentInitNotCalledException;

    void removeCurrentFloatUnit();
}
