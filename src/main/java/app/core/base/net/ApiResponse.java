/*
 * Immutable request state built only through loading, success and error, so exactly one of the
 * three is-methods is true for an instance.
 */
package app.core.base.net;

/**
 * State and body of one request delivered through LiveData: loading, then success with the body
 * or error with the cause.
 */
public class ApiResponse<T> {
    private static final int LOADING = 0;
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    private final int status;
    /**
     * Null unless built by success, and success(null) is allowed, so test isSuccess rather than
     * data.
     */
    public final T data;
    /**
     * Null unless built by error; error(null) gives an error state with no cause.
     */
    public final Throwable error;

    private ApiResponse(int status, T data, Throwable error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> ApiResponse<T> loading() {
        return new ApiResponse<>(LOADING, null, null);
    }

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(SUCCESS, data, null);
    }

    public static <T> ApiResponse<T> error(Throwable error) {
        return new ApiResponse<>(ERROR, null, error);
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public boolean isError() {
        return status == ERROR;
    }
}
