/* Stand-in for the Umeng update SDK's UpdateResponse (not served): the result of an update check, the newest
 * version found. */
package com.umeng.update;

public class UpdateResponse {

    public final String version;

    public UpdateResponse(String version) {
        this.version = version;
    }
}
