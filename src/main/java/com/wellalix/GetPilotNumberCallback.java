/*
 * Callback reporting either a failed fetch or a new pilot number list.
 */
package com.wellalix;

import java.util.ArrayList;

public interface GetPilotNumberCallback {
    void unableToFetchPilotNumberList();

    void newPilotNumberList(ArrayList<String> pilotNumberList);
}
