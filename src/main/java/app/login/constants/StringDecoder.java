package app.login.constants;

/**
 * The decoder of EncodedStrings is not part of this tree: nothing here reads those strings.
 */
class StringDecoder {
    static String decode(int[] data, int key) {
        throw new UnsupportedOperationException("StringDecoder is not available");
    }
}
