package net;

/** Told on the main thread of the outcome of an HttpRequester call. */
public interface RequestCallback<T> {

    /** The answer, parsed into the type the request named. */
    void onSuccess(T response);

    /** The request failed (no connection, an HTTP error or an unreadable answer). */
    void onFailure(String error);
}
