/*
 * Application-wide state shared by the screens: LoginActivity creates DBHelper here when it is
 * still null, and RegisterDialog appends ud to every purchase or extension request.
 */
package com.lorlatia.zt.metaldetector;

import android.app.Application;

import com.lorlatia.zt.metaldetector.Database.DataBaseHelper;

/**
 * The application: holds the database helper and the signed-in user. ud is the user's token, ""
 * while nobody is signed in.
 */
public class ApplicationData extends Application {

    public DataBaseHelper DBHelper;
    public Classes.User user;
    public String ud = "";
    public String userName = "";
}
