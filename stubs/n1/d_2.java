// Stand-in for the UMP SDK's ConsentRequestParameters and its Builder under the short names the
// newer code calls (b = setTagForUnderAgeOfConsent, a = build).
package n1;

public class d_2 {
    final boolean underAge;

    d_2(boolean underAge) {
        this.underAge = underAge;
    }

    public static class a_2 {
        boolean underAge;

        public a_2 b(boolean underAge) {
            this.underAge = underAge;
            return this;
        }

        public d_2 a() {
            return new d_2(underAge);
        }
    }
}
