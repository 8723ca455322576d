/*
 * Base result holding a success flag, false by default, and a message.
 */
package de.telsalix.server.response;

public class SimpleResult {

    public boolean isSuccess = false;
    public String message = "";

}
