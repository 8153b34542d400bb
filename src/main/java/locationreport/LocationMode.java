/*
 * Enumerates accuracy choices; AUTO is its only constant.
 */
package locationreport;

/**
 * 定位精度
 */
public enum LocationMode {
    AUTO
}
