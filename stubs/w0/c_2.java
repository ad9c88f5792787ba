// Stand-in for the Mobile Ads SDK's OnInitializationCompleteListener under the short name the
// newer code calls.
package w0;

public interface c_2 {
    void a(b_2 status);
}
