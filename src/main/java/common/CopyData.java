/*
 * Plain holder pairing a string value with a success flag, starting as null and false.
 */
package common;

public class CopyData {
    public String data = null;
    public boolean isSuccess = false;
}
