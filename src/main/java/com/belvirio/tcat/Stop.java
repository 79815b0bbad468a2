package com.belvirio.tcat;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Representation of a TCAT bus stop.
 */
public class Stop {
    /**
     * ID of the bus stop
     */
    public int stopid;

    /**
     * Location in latitude
     */
    public float latitude;

    /**
     * Loose description of the location of the stop
     */
    public String area;

    /**
     * Location in longitude
     */
    public float longitude;

    /**
     * Additional information
     */
    public String info;

    /**
     * Name of stop
     */
    public String name;

    /**
     * URL of an associated picture
     */
    public String picURL;

    public Stop() {
    }

    /**
     * 650 bytes: 2 for stopid, 64 + 64 for name and picURL, 256 + 256 for area and info, and 4 + 4
     * for latitude and longitude.
     */
    public static final int BYTE_LENGTH = 2 + 256 * 2 + 64 * 2 + 4 * 2;

    public Stop(Stop copyObj) {
        stopid = copyObj.stopid;
        latitude = copyObj.latitude;
        area = copyObj.area;
        longitude = copyObj.longitude;
        info = copyObj.info;
        name = copyObj.name;
        picURL = copyObj.picURL;
    }

    /**
     * Accepts a little-endian byte string whose structure is:
     * <p>
     * short stopid;
     * char name[64];
     * char picURL[64];
     * char area[256];
     * char info[256];
     * float latitude;
     * float longitude;
     *
     * @param stopData Arrays of bytes that is to be turned into a stop.
     */
    public Stop(byte[] stopData) {
        // Must hold at least BYTE_LENGTH bytes, or the reads below throw BufferUnderflowException.
        ByteBuffer buf = ByteBuffer.wrap(stopData).order(ByteOrder.LITTLE_ENDIAN);

        // Read as a signed short, so ids above 32767 come out negative.
        stopid = buf.getShort();

        byte[] byteArr = new byte[64];
        // Fields are read in file order, not declaration order. If decoding fails, the remaining
        // strings stay null and the coordinates stay 0.
        try {
            buf.get(byteArr, 0, 64);
            name = StringUtils.getNullTerminatedString(byteArr);
            Arrays.fill(byteArr, (byte) 0);

            buf.get(byteArr, 0, 64);
            picURL = StringUtils.getNullTerminatedString(byteArr);
            Arrays.fill(byteArr, (byte) 0);

            // area and info are 256-byte fields, so a larger buffer replaces the 64-byte one.
            byteArr = new byte[256];
            buf.get(byteArr, 0, 256);
            area = StringUtils.getNullTerminatedString(byteArr);
            Arrays.fill(byteArr, (byte) 0);

            buf.get(byteArr, 0, 256);
            info = StringUtils.getNullTerminatedString(byteArr);

            latitude = buf.getFloat();
            longitude = buf.getFloat();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return String.format("Stop %d, %s, [%f, %f]", stopid, name, latitude, longitude);
    }
}
