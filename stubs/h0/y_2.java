package h0;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a library's registry of event payloads by key. */
public class y_2 {
    public final Map<Integer, Object> o = new HashMap<>();
}
