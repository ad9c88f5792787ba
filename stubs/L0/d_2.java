// Stand-in for the Mobile Ads SDK's RewardedAdLoadCallback under the short name the newer code
// calls (b = loaded, a = failed).
package L0;

public abstract class d_2 {
    public abstract void b(c_2 ad);

    public abstract void a(q0.m_2 error);
}
