/*
 * Plain value object for one photo-angle record. The database reader and the screens fill it field
 * by field through setters, and the list adapter and the spreadsheet export read it. No field is
 * checked: the strings may be null, and the numbers stay 0 until they are set.
 */
package com.zalbetia.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One recorded measurement: the orientation of the device when the photo was taken, where it was
 * taken, and the user's title and note.
 */
public class Measure {

    /**
     * Milliseconds since the epoch, since getFormattedDate passes it to java.util.Date.
     */
    private long date;
    private double anglePhoto;
    private double angleAzimuth;
    private double anglePitch;
    private double angleRoll;
    /**
     * Text shown after the azimuth in list rows, and exported in its own column.
     */
    private String bearing;
    private double longitude;
    private double latitude;
    private double altitude;
    /**
     * May be null or empty; the list then shows latitude, longitude and altitude instead.
     */
    private String address;
    private String title;
    private String note;

    /** The date as "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public String getFormattedDate() {
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared between callers. Locale.ROOT keeps the digits the same whatever the device
        // language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(date));
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public double getAnglePhoto() {
        return anglePhoto;
    }

    public void setAnglePhoto(double anglePhoto) {
        this.anglePhoto = anglePhoto;
    }

    public double getAngleAzimuth() {
        return angleAzimuth;
    }

    public void setAngleAzimuth(double angleAzimuth) {
        this.angleAzimuth = angleAzimuth;
    }

    public double getAnglePitch() {
        return anglePitch;
    }

    public void setAnglePitch(double anglePitch) {
        this.anglePitch = anglePitch;
    }

    public double getAngleRoll() {
        return angleRoll;
    }

    public void setAngleRoll(double angleRoll) {
        this.angleRoll = angleRoll;
    }

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
