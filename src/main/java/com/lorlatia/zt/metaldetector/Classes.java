/*
 * PanelItem and User are inner, not static nested, classes, so every instance needs an enclosing
 * Classes object; that is why callers write new Classes().new User(...). Both are immutable once
 * built.
 */
package com.lorlatia.zt.metaldetector;

/**
 * The app's data classes.
 */
public class Classes {

    /** A drawer menu row: its title, the string of its icon, and the id MainMenuClick handles. */
    public class PanelItem {
        public final String title;
        /**
         * Passed to TextView.setText(int), so it must be a string resource id.
         */
        public final int icon;
        public final int id;

        public PanelItem(String title, int icon, int id) {
            this.title = title;
            this.icon = icon;
            this.id = id;
        }
    }

    /** The signed-in user, as the server's sign-in reply gives it. */
    public class User {
        private final String usermail;
        private final String userfullname;
        /**
         * Stored by DataBaseHelper in the usertoken column, and read back from it.
         */
        private final String usertoken;

        public User(String usermail, String userfullname, String usertoken) {
            this.usermail = usermail;
            this.userfullname = userfullname;
            this.usertoken = usertoken;
        }

        public String getUsermail() {
            return usermail;
        }

        public String getUserfullname() {
            return userfullname;
        }

        public String getUsertoken() {
            return usertoken;
        }
    }
}
