// Stand-in for the Facebook SDK's Graph request methods (the Graph API is not linked).
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
