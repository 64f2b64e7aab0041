/*
 * Response envelope whose data is a free-form string-to-string map.
 */
package jp.cydetro.result;

import java.util.HashMap;

public class RegularResponse extends MyResponse {

    public HashMap<String, String> data;

}
