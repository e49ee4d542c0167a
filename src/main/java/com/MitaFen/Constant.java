package com.MitaFen;

public class Constant {

    // The web API; the system property api.url points it elsewhere (stubs/api.py serves it on this port).
    public static String APILinkURL = System.getProperty("api.url", "http://localhost:8080/");
    public static String username = "";
    public static String UserRegistrationID = "";
    public static String Isadmin = "";
}
