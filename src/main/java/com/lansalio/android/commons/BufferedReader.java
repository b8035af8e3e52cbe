package com.lansalio.android.commons;

import java.io.IOException;
import java.io.InputStream;

/**
 * This reader is designed to read with a friendly way without specifying the output size.
 *
 */
public class BufferedReader {
    private final static int READ_SIZE = 2048;

    /**
     * Read data from an InputStream and returns a byte array with the underlying data.
     *
     * @param in the InputStream to be read.
     * @return A byte array buffer.
     * @throws IOException
     * @throws InterruptedException
     */
    public static byte[] getBytes(InputStream in) throws IOException, InterruptedException {
        // The buffer grows by READ_SIZE whenever it fills, so reading 5000 bytes ends with a
        // 6144-byte buffer after two copies.
        byte[] buf = new byte[READ_SIZE];
        int offset = 0, nAvailable = READ_SIZE;
        while (true) {
            if (nAvailable > 0) {
                int nRead = in.read(buf, offset, nAvailable);
                if (nRead < 0) {
                    break;
                } else {
                    offset += nRead;
                    nAvailable -= nRead;
                }
                // Checked after each read so a cancelled thread stops between chunks; the
                // interrupted flag is cleared when this is seen.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            } else {
                byte[] aux = new byte[buf.length + READ_SIZE];
                System.arraycopy(buf, 0, aux, 0, buf.length);
                buf = aux;
                nAvailable = READ_SIZE;
            }
        }
        // Trims the buffer to exactly the bytes read; an empty stream gives a zero-length array.
        byte[] netBuf = new byte[offset];
        System.arraycopy(buf, 0, netBuf, 0, offset);
        return netBuf;
    }
}
