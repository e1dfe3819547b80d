package F2;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

/** Stand-in for the WebView plugin's API registrar: the messenger, the instance manager and the codec. */
public class c_2 {
    public BinaryMessenger n;
    public e3.c_2 o;

    public StandardMessageCodec d() {
        return new StandardMessageCodec();
    }
}
