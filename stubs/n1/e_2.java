// Stand-in for the UMP SDK's FormError under the short name the newer code calls.
package n1;

public class e_2 {
}
