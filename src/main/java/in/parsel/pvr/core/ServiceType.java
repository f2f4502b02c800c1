/*
 * NORMAL and UPLOAD replies are read as text, DOWNLOAD replies as bytes.
 */
package in.parsel.pvr.core;

public enum ServiceType {
    NORMAL,DOWNLOAD,UPLOAD
}
