package F2;

/** Stand-in for the WebView plugin's API registrar: the messenger, the instance manager and the codec. */
public class c_2 {
    public T2.f_2 n;
    public e3.c_2 o;

    public T2.m d() {
        return new T2.m();
    }
}
