/*
 * Review body shared by add and update; reviewId stays 0 unless set.
 */
package com.teltelio.API;

import com.teltelio.Class.User;

public class ReviewRequest {
    public int userId = User.userId;
    public int stationId = 0;
    public int reviewId = 0;
    public int rating = 0;
    public String review = "";
}
