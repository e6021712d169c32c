/*
 * Stand-in for the web platform's app metadata: the id of an app.
 */
package kd.bos.entity;

public class AppInfo
{
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
