/*
 * Feedback body for add and update; userId copies User.userId at construction.
 */
package com.teltelio.API;

import com.teltelio.Class.User;

public class FeedbackRequest {
    public int userId = User.userId;
    public int feedbackId = 0;
    public int rating = 0;
    public String sessionId = "";
    public String comment = "";
}
