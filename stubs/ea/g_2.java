// Stand-in for an HTTP call callback interface, written from this project's callers.
package ea;

/** Java so that one implementer may take nullable and another non-null parameters. */
public interface g_2 {
    void onFailure(d_2 call, Throwable t);

    void onResponse(d_2 call, P_2 response);
}
