package s1;

import android.webkit.WebSettings;

/** Stand-in for androidx.webkit's WebSettings compat. */
public class c_2 {
    public static c_2 a(WebSettings settings) {
        return new c_2();
    }

    /** Sets the user-agent metadata. */
    public void C(b_2 metadata) {
    }
}
