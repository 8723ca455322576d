/*
 * Extends the success flag and message of SimpleResult with login and password strings.
 */
package de.telsalix.server.response;

public class LoginResult extends SimpleResult {

    public String login;
    public String password;

}
