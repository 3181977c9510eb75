package permission.request;

/**
 * A permission request waiting on the user's answer to the rationale: proceed asks Android for
 * the permission, cancel drops the request.
 */
public interface PermissionRequest {
    void proceed();

    void cancel();
}
