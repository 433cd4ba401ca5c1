// Stand-in for the Decoder.BASE64Decoder Base64 helper: hands on to java.util.Base64 (the MIME
// decoder, so line breaks in the text are allowed).
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
