/*
 * Stand-in for the web platform's app metadata cache: there is no metadata store here, so every app number names an
 * app whose id is that number.
 */
package kd.bos.entity;

public class AppMetadataCache
{
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
