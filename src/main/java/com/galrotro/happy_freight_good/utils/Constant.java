/*
 * Builds server URLs from a host read from the "freight.host" system property, using port 8080 for
 * the API and version file and 8082 for images. The derived URLs are built once, when the class
 * loads, so assigning HOST or PORT later does not change them.
 */
package com.galrotro.happy_freight_good.utils;

public class Constant {
    public static String HOST = System.getProperty("freight.host", "http://203.0.113.10");
    public static String PORT = ":8080/";
    public static String PORT_IMG = ":8082/";
    public static String POST_URL = HOST + PORT + "freightAPI/server/services";
    public static String IMAGE_URL = HOST + PORT_IMG + "images/";
    public static String CHECK_VERSION = HOST + PORT + "version_update/good_freight_version_info.txt";
}
