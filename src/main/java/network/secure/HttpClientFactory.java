package network.secure;

import http.RequestBuilder;

/**
 * Makes the request builders of the encrypted HTTP helper.
 */
public class HttpClientFactory {

    public static RequestBuilder create() {
        return new RequestBuilder();
    }
}
