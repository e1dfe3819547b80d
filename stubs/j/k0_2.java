package j;

/** Stand-in for androidx.webkit's user-agent brand version builder. */
public class k0_2 {
    public void v(String brand) {
    }

    public void y(String majorVersion) {
    }

    public void w(String fullVersion) {
    }

    public s1.a_2 f() {
        return new s1.a_2();
    }
}
