package de.galveno.egmmobil.lib.util;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;

public class Base64Helper {

    /**
     * Reads the stream to its end and encodes it with Base64.DEFAULT, i.e. with a line break
     * every 76 characters, the same encoding as the referee photo upload. The stream is not closed.
     */
    public static String getBase64FromInputStream(InputStream inputStream) throws IOException {
        return Base64.encodeToString(Util.streamToBytes(inputStream), Base64.DEFAULT);
    }
}
