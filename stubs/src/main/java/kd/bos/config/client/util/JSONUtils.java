// Stand-in for the platform's JSONUtils: JSON text of objects, through jackson.
package kd.bos.config.client.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

public class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    /** The object as JSON text, from its public getters and fields. */
    public static String toString(Object obj) throws IOException {
        return MAPPER.writeValueAsString(obj);
    }
}
