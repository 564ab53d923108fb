package com.almetix.commom_classes;

/**
 * HTTP method names as string constants; interface fields are implicitly public, static and final.
 */
public interface HTTPMethods {
    String POST = "POST";
    String GET = "GET";
    String PUT = "PUT";
    String DELETE = "DELETE";
    String PATCH = "PATCH";
}
