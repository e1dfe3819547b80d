package s1;

import java.util.List;

/** Stand-in for androidx.webkit's user-agent metadata. */
public class b_2 {
    public b_2(List brands, List extras) {
    }
}
