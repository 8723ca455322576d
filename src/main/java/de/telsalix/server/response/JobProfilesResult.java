/*
 * Empty result type with no fields or behaviour of its own.
 */
package de.telsalix.server.response;

public class JobProfilesResult {

}
