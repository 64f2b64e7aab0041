/*
 * Response envelope whose data holds an inner success flag and error text.
 */
package jp.cydetro.result;

public class SuccessResponse extends MyResponse {

    public Success data;

    public class Success {

        public boolean success;
        public String error;

    }

}
