// Stand-in for the flow.frame ad framework, written from its callers.
package flow.frame.ad.requester;

/** The result of a finished ad load. */
public class AdResult {
}
