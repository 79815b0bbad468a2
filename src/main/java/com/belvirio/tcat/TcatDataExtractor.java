package com.belvirio.tcat;

import com.belvirio.tcat.misc.Pair;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Utility class for extracting data from the .tcat file.
 */
public final class TcatDataExtractor {
    /**
     * Token are sentinel values that separate regions of data.
     * These are the tokens that they should be.
     */
    public static final int BETWEEN_TOKEN = 0xA5A5A5A5;
    /**
     * Tokens are compared as little-endian ints read from the stream.
     */
    public static final int STOPS_TO_TIMES = 0xCAFEBABE;
    public static final int END_TOKEN = 0xDEADBEEF;

    /**
     * Processes a .tcat file and returns the stops and stoptimes specified in the file.
     * This may intelligently be used with {@link org.apache.commons.io.IOUtils#toByteArray(InputStream)}
     *
     * @param stream InputStream from file.
     * @return Pair of {@link ArrayList} of {@link Stop} objects and {@link ArrayList} of
     * {@link StopTime} objects.
     * @throws java.io.IOException if the stream ends before the end token is read.
     */
    public static Pair<ArrayList<Stop>, ArrayList<StopTime>> processInputStream(InputStream stream)
            throws IOException {
        // The first four bytes are only peeked and then reset, so the first stop record begins at
        // the very start of the stream. The mark limit of 10 covers the 4 bytes read before reset.
        BufferedInputStream bis = new BufferedInputStream(stream);
        bis.mark(10);

        byte[] temp = new byte[4];
        int readBytes = bis.read(temp, 0, 4);
        // A short read anywhere is treated as truncation. A non-memory source may return fewer
        // bytes early, which is why loading the whole file into memory first is advised.
        if (readBytes < 4) {
            throw new IOException();
        }

        // These are only initial capacities; the lists grow as needed.
        ArrayList<Stop> stopList = new ArrayList<>(200);
        ArrayList<StopTime> stopTimeList = new ArrayList<>(15000);

        int value = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
        bis.reset();

        byte[] nextStop = new byte[Stop.BYTE_LENGTH];

        // Layout: stop, token, stop, token, ..., STOPS_TO_TIMES, then stoptime, token, ...,
        // END_TOKEN. Any token other than STOPS_TO_TIMES, not only BETWEEN_TOKEN, means another
        // stop follows.
        while (value != STOPS_TO_TIMES) {
            int read = bis.read(nextStop, 0, Stop.BYTE_LENGTH);
            if (read < Stop.BYTE_LENGTH) {
                throw new IOException();
            }
            // Stop copies its values out of nextStop, so the buffer can be reused for the next
            // record.
            stopList.add(new Stop(nextStop));

            read = bis.read(temp, 0, 4);
            if (read < 4) {
                throw new IOException();
            }
            value = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }

        byte[] nextStopTime = new byte[StopTime.BYTE_LENGTH];

        while (value != END_TOKEN) {
            int read = bis.read(nextStopTime, 0, StopTime.BYTE_LENGTH);
            if (read < StopTime.BYTE_LENGTH) {
                throw new IOException();
            }
            stopTimeList.add(new StopTime(nextStopTime));
            read = bis.read(temp, 0, 4);
            if (read < 4) {
                throw new IOException();
            }
            value = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }

        // Bytes after END_TOKEN are left unread.
        return new Pair<>(stopList, stopTimeList);
    }
}
