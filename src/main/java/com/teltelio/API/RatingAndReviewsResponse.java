/*
 * Empty response type: it declares no fields and no methods.
 */
package com.teltelio.API;

public class RatingAndReviewsResponse { }
