/*
 * Holds the users table name in a static field that is not final, so any code can reassign it.
 */
package com.velnovio.login.utils;

public class UserConstants {

    public static String usersTable = "users";
}
