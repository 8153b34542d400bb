/*
 * Enumerates online states; ONLINE is the only constant.
 */
package locationreport;

public enum OnlineState {
    ONLINE
}
