// Stand-in for the Umeng update SDK's UpdateResponse, which is not served here.
package com.umeng.update;

/** No update server is reachable, so no response ever describes a new version. */
public class UpdateResponse {
}
