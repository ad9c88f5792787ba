// Stand-in for the Mobile Ads SDK's InterstitialAdLoadCallback under the short name the newer
// code calls (b = loaded, a = failed).
package D0;

public abstract class b_2 {
    public abstract void b(a_2 ad);

    public abstract void a(q0.m_2 error);
}
