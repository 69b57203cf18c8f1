/*
 * Part of the stand-in server (see StubServer): reading the JSON data files of stubs/data, with ${BASE} replaced by
 * the base URL of the listener that got the request.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

final class Json {
    private Json() {
    }

    static String text(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A data file, parsed, with ${BASE} replaced. */
    static JsonElement read(Path file, String base) {
        return JsonParser.parseString(text(file).replace("${BASE}", base));
    }

    static String quote(String s) {
        return new JsonPrimitive(s == null ? "" : s).toString();
    }
}
