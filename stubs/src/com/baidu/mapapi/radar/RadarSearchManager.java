// Stand-in for the Baidu radar SDK's RadarSearchManager: a singleton that keeps the user id.
package com.baidu.mapapi.radar;

public class RadarSearchManager {

    private static RadarSearchManager instance;

    private String userId;

    private RadarSearchManager() {
    }

    public static synchronized RadarSearchManager getInstance() {
        if (instance == null) {
            instance = new RadarSearchManager();
        }
        return instance;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public String getUserID() {
        return userId;
    }

    public void clearUserInfo() {
        userId = null;
    }

    /** Ends this manager; the next getInstance() makes a new one. */
    public void destroy() {
        synchronized (RadarSearchManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
